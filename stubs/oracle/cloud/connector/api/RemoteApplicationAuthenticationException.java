// Stands in for the host's exception for a remote application that refused the credentials.
package oracle.cloud.connector.api;

public class RemoteApplicationAuthenticationException extends CloudInvocationException {
    public RemoteApplicationAuthenticationException(String message) {
        super(message);
    }
}
