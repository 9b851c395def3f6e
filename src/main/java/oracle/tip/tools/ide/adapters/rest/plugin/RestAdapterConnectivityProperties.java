package oracle.tip.tools.ide.adapters.rest.plugin;

import oracle.cloud.connector.impl.RESTCloudConnectivityProperties;

/**
 * The adapter's flags among the endpoint settings. Each is read under a key of its own and is
 * false when absent, or when there are no settings.
 */
public class RestAdapterConnectivityProperties {
    private final RESTCloudConnectivityProperties m_properties;

    public RestAdapterConnectivityProperties(RESTCloudConnectivityProperties properties) {
        m_properties = properties;
    }

    private boolean isSet(String key) {
        return m_properties != null && Boolean.parseBoolean(m_properties.getProperty(key));
    }

    public boolean isEnforceAbsoluteEndpoinitURI() {
        return isSet("enforceAbsoluteEndpointURI");
    }

    public boolean isSkipControllCharacters() {
        return isSet("skipControlCharacters");
    }

    public boolean isUseFormURLEncoding() {
        return isSet("useFormURLEncoding");
    }

    public boolean isPostQueryString() {
        return isSet("postQueryString");
    }

    public boolean isEnforceEmptyJSONObjectPayload() {
        return isSet("enforceEmptyJSONObjectPayload");
    }
}
