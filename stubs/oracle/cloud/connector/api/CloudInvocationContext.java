// Stands in for the host's invocation context: the settings and objects of one call.
package oracle.cloud.connector.api;

import java.util.Map;

import javax.wsdl.Definition;

public interface CloudInvocationContext {
    Map<String, String> getCloudConnectionProperties();

    Map<String, Object> getCloudOperationProperties();

    Object getContextObject(String name);

    void setContextObject(String name, Object value);

    CloudAdapterLoggingService getLoggingService();

    Definition getIntegrationWSDL();
}
