// Stands in for the host's connection type that a connection factory hands out.
package oracle.cloud.connector.api;

public interface CloudApplicationConnection {
    SessionManager getSessionManager();
}
