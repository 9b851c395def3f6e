// Stands in for the application server's cluster: its front end host and ports.
package weblogic.management.configuration;

/**
 * Frontend host and ports are fixed when the object is built here, unlike WebLogic's ClusterMBean
 * interface, which has setters.
 */
public class ClusterMBean {
    private final String m_frontendHost;
    private final int m_frontendHTTPSPort;
    private final int m_frontendHTTPPort;

    ClusterMBean(String frontendHost, int frontendHTTPSPort, int frontendHTTPPort) {
        m_frontendHost = frontendHost;
        m_frontendHTTPSPort = frontendHTTPSPort;
        m_frontendHTTPPort = frontendHTTPPort;
    }

    public String getFrontendHost() {
        return m_frontendHost;
    }

    public int getFrontendHTTPSPort() {
        return m_frontendHTTPSPort;
    }

    public int getFrontendHTTPPort() {
        return m_frontendHTTPPort;
    }
}
