// Stands in for the host's endpoint settings of a REST message.
package oracle.cloud.connector.impl;

import java.util.Map;

public class RESTCloudConnectivityProperties {
    private final Map<String, String> m_settings;

    public RESTCloudConnectivityProperties(Map<String, String> settings) {
        m_settings = settings;
    }

    public String getProperty(String name) {
        return m_settings.get(name);
    }
}
