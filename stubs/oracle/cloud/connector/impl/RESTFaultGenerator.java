// Stands in for the host's fault generator: each method names the fault and its cause.
package oracle.cloud.connector.impl;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;

public class RESTFaultGenerator {
    private static CloudInvocationException fault(String name, Exception cause) {
        return new CloudInvocationException(name + ": " + cause.getMessage(), cause);
    }

    public static CloudInvocationException UnsupportedOperationException(String message, CloudInvocationContext context) {
        return new CloudInvocationException("Unsupported operation: " + message);
    }

    public static class RequestHandler {
        public static CloudInvocationException headerProcessingException(Exception e, CloudInvocationContext context) {
            return fault("Request header processing fault", e);
        }

        public static CloudInvocationException payloadProcessingException(Exception e, CloudInvocationContext context) {
            return fault("Request payload processing fault", e);
        }
    }

    public static class ResponseHandler {
        public static CloudInvocationException payloadProcessingException(Exception e, CloudInvocationContext context) {
            return fault("Response payload processing fault", e);
        }
    }
}
