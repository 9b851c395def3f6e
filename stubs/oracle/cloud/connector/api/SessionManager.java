// Stands in for the host's session manager type.
package oracle.cloud.connector.api;

public interface SessionManager {
}
