// Stands in for the application server's platform support: the admin server is named by the system
// property oracle.jrf.adminServer.name, its ports by oracle.jrf.adminServer.host, .sslPort and .httpPort.
package oracle.jrf;

public class ServerPlatformSupport {
    public String getAdminServerName() {
        return System.getProperty("oracle.jrf.adminServer.name");
    }

    public PortConfig getPortConfig(String server) throws PortabilityLayerException {
        String host = System.getProperty("oracle.jrf.adminServer.host");
        return new PortConfig(port(host, "https", "oracle.jrf.adminServer.sslPort"),
                              port(host, "http", "oracle.jrf.adminServer.httpPort"));
    }

    private static Port port(String host, String scheme, String property) {
        Integer port = Integer.getInteger(property);
        return port == null ? null : new Port(host, port, scheme);
    }
}
