// Stands in for the host's conductor of a multi-resource request into the integration.
package oracle.cloud.connector.impl.rest;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.impl.RESTCloudMessage;

public class IntegrationMessageConductor {
    public IntegrationMessageConductor(CloudInvocationContext context) {
    }

    /** Wraps the request element in an element named after the requested operation. */
    public CloudMessage toIntegrationCloudMessage(RESTCloudMessage message) throws CloudInvocationException {
        return RESTUtil.wrap(message, message.getRequestedOperation());
    }
}
