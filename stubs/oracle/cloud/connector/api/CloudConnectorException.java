// Stands in for the host's connector exception.
package oracle.cloud.connector.api;

public class CloudConnectorException extends Exception {
}
