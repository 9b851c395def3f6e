// Stands in for the application server's domain: one cluster when the system property
// weblogic.cluster.frontendHost is set, none otherwise.
package weblogic.management.configuration;

public class DomainMBean {
    public ClusterMBean[] getClusters() {
        String host = System.getProperty("weblogic.cluster.frontendHost");
        if (host == null) {
            return new ClusterMBean[0];
        }
        return new ClusterMBean[] { new ClusterMBean(host, Integer.getInteger("weblogic.cluster.frontendHTTPSPort", 0),
                                                     Integer.getInteger("weblogic.cluster.frontendHTTPPort", 0)) };
    }
}
