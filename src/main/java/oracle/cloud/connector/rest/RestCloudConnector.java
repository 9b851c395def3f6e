/*
 * Describes the adapter with fixed name, description, version, vendor and backend strings. It
 * manages inbound listening by creating a message receiver on activation and releasing it on
 * deactivation.
 */
package oracle.cloud.connector.rest;

import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudConnector;
import oracle.cloud.connector.api.CloudEndpointFactory;
import oracle.cloud.connector.api.CloudMessageReceiver;

public class RestCloudConnector implements CloudConnector{
    public String getCloudConnectorName() {
        return "Oracle Rest Service Adapter";
    }

    public String getCloudConnectorDescription() {
        return "Web Service (REST) Adapter";
    }

    public String getCloudConnectorVersion() {
        return "12.1.3.0.0";
    }

    public String getCloudConnectorVendor() {
        return "Oracle";
    }

    public String getCloudConnectorBackendName() {
        return "Rest";
    }

    public String getCloudConnectorBackendVersions() {
        return "1.0.0.0";
    }

    public String getCloudConnectorBackendVendor() {
        return "Oracle";
    }

    public CloudMessageReceiver eventListenerActivation(CloudApplicationConnectionFactory connectionFactory,
                                                   CloudEndpointFactory endpointFactory) throws Exception {
        // Each activation builds a new receiver bound to the given connection and endpoint
        // factories. The caller keeps it and passes it back to eventListenerDeactivation.
        return new RestAdapterMessageReceiver(connectionFactory, endpointFactory);
    }

    public void eventListenerDeactivation(CloudMessageReceiver messageReceiver) {
        // A null receiver here throws NullPointerException, since release is called without a
        // check.
        messageReceiver.release();
    }
}
