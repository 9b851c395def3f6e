// Stands in for the host's message handler type that the outbound call runs.
package oracle.cloud.connector.api;

public interface CloudMessageHandler {
    boolean handleRequestMessage(CloudInvocationContext context, CloudMessage message) throws CloudInvocationException;

    boolean handleResponseMessage(CloudInvocationContext context, CloudMessage message) throws CloudInvocationException;

    boolean handleErrorMessage(CloudInvocationContext context, CloudMessage message) throws CloudInvocationException;
}
