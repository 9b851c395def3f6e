// Stands in for the host's multi-resource helpers: a message is multi-resource when it names an operation.
package oracle.cloud.connector.impl.rest.mvrp;

import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.impl.RESTCloudMessage;

public class MultiResourceUtil {
    public static boolean isMultiResourceMessage(CloudMessage message) {
        return message instanceof RESTCloudMessage && ((RESTCloudMessage) message).getRequestedOperation() != null;
    }

    public static RESTCloudMessage getRestResponseMessage(CloudMessage message) {
        return new RESTCloudMessage(message);
    }
}
