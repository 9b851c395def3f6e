// Stands in for the host's connection factory type that an adapter implements.
package oracle.cloud.connector.api;

import java.util.Map;

public interface CloudApplicationConnectionFactory {
    void setConnectionFactoryProperties(Map<String, String> properties);

    Map<String, String> getConnectionFactoryProperties();

    CloudApplicationConnection getConnection() throws CloudConnectorException;

    String getCloudConnectorClassName();
}
