// Stands in for the host's connector type, the one the host loads by its class name.
package oracle.cloud.connector.api;

public interface CloudConnector {
    String getCloudConnectorName();

    CloudMessageReceiver eventListenerActivation(CloudApplicationConnectionFactory connectionFactory,
                                                 CloudEndpointFactory endpointFactory) throws Exception;

    void eventListenerDeactivation(CloudMessageReceiver messageReceiver);
}
