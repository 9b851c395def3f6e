// Stands in for the host's REST message: a message with operation, status, query and endpoint settings.
package oracle.cloud.connector.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.MessageHeader;

public class RESTCloudMessage extends CloudMessage {
    private String m_requestedOperation;
    private int m_status = 200;
    private final Map<String, String> m_queryParameters = new LinkedHashMap<String, String>();
    private RESTCloudConnectivityProperties m_connectivityProperties;

    /** Copies payload, type and headers of the given message; null gives an empty one. */
    public RESTCloudMessage(CloudMessage message) {
        super(message == null ? null : message.getPayloadMessageType());
        if (message != null) {
            setMessagePayload(message.getMessagePayload());
            getHeaders().addAll(message.getHeaders());
        }
    }

    public String getRequestedOperation() {
        return m_requestedOperation;
    }

    public void setRequestedOperation(String requestedOperation) {
        m_requestedOperation = requestedOperation;
    }

    public int getStatus() {
        return m_status;
    }

    public void setStatus(int status) {
        m_status = status;
    }

    public Map<String, String> getQueryParameters() {
        return m_queryParameters;
    }

    public RESTCloudConnectivityProperties getConnectivityProperties() {
        return m_connectivityProperties;
    }

    public void setConnectivityProperties(RESTCloudConnectivityProperties connectivityProperties) {
        m_connectivityProperties = connectivityProperties;
    }

    public List<MessageHeader> getHeadersfromMapper() {
        return getHeaders();
    }
}
