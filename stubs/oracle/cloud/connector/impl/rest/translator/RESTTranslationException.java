// Stands in for the host's translation exception.
package oracle.cloud.connector.impl.rest.translator;

import oracle.cloud.connector.api.CloudInvocationException;

public class RESTTranslationException extends CloudInvocationException {
    public RESTTranslationException(String message, Throwable cause) {
        super(message, cause);
    }
}
