// Stands in for the host's invocation context, filled by the host for one call.
package oracle.cloud.connector.impl;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;

import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudInvocationContext;

public class CloudInvocationContextImpl implements CloudInvocationContext {
    private final Map<String, String> m_connectionProperties;
    private final Map<String, Object> m_operationProperties;
    private final Map<String, Object> m_contextObjects = new HashMap<String, Object>();
    private final CloudAdapterLoggingService m_loggingService;

    public CloudInvocationContextImpl(Map<String, String> connectionProperties,
                                      Map<String, Object> operationProperties,
                                      CloudAdapterLoggingService loggingService) {
        m_connectionProperties = connectionProperties;
        m_operationProperties = operationProperties;
        m_loggingService = loggingService;
    }

    public Map<String, String> getCloudConnectionProperties() {
        return m_connectionProperties;
    }

    public Map<String, Object> getCloudOperationProperties() {
        return m_operationProperties;
    }

    public Object getContextObject(String name) {
        return m_contextObjects.get(name);
    }

    public void setContextObject(String name, Object value) {
        m_contextObjects.put(name, value);
    }

    public CloudAdapterLoggingService getLoggingService() {
        return m_loggingService;
    }

    /** The host hands no integration WSDL here. */
    public Definition getIntegrationWSDL() {
        return null;
    }
}
