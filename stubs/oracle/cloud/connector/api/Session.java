// Stands in for the host's session type.
package oracle.cloud.connector.api;

public interface Session {
    Object getSessionProperty(String name);
}
