// Stands in for the host's adapter logging service: prints the messages at or above its level.
package oracle.cloud.connector.api;

public class CloudAdapterLoggingService {
    public enum Level { DEBUG, INFO, ERROR }

    private final Level m_level;

    public CloudAdapterLoggingService(Level level) {
        m_level = level;
    }

    public boolean isLevel(Level level) {
        return level.compareTo(m_level) >= 0;
    }

    public void logDebug(String message) {
        if (isLevel(Level.DEBUG)) {
            System.out.println("[DEBUG] " + message);
        }
    }

    public void logError(String message, Throwable error) {
        if (isLevel(Level.ERROR)) {
            System.out.println("[ERROR] " + message + (error != null ? " : " + error : ""));
        }
    }
}
