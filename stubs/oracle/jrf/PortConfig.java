// Stands in for the application server's port configuration of one server.
package oracle.jrf;

public class PortConfig {
    private final Port m_httpSslPort;
    private final Port m_httpPort;

    PortConfig(Port httpSslPort, Port httpPort) {
        m_httpSslPort = httpSslPort;
        m_httpPort = httpPort;
    }

    public Port getHttpSslPort() {
        return m_httpSslPort;
    }

    public Port getHttpPort() {
        return m_httpPort;
    }
}
