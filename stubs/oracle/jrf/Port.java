// Stands in for the application server's port: host, number and URL.
package oracle.jrf;

public class Port {
    private final String m_host;
    private final int m_port;
    private final String m_scheme;

    Port(String host, int port, String scheme) {
        m_host = host;
        m_port = port;
        m_scheme = scheme;
    }

    public String getHost() {
        return m_host;
    }

    public int getPort() {
        return m_port;
    }

    public String getURLString() {
        return m_scheme + "://" + m_host + ":" + m_port;
    }
}
