// Stands in for the host's endpoint properties handler base class.
package oracle.cloud.connector.impl;

import oracle.cloud.connector.api.CloudMessage;

public abstract class AbstractEndpointPropertiesHandler<T> {
    public abstract void init(T resource, CloudMessage message) throws Exception;

    public abstract T handle(T resource, CloudMessage message) throws Exception;

    protected RESTCloudMessage getRestCloudMessage(CloudMessage message) {
        return message instanceof RESTCloudMessage ? (RESTCloudMessage) message : new RESTCloudMessage(message);
    }
}
