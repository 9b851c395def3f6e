// Stands in for the host's resource builder: changes a copy of the resource and returns it.
package oracle.cloud.connector.impl.rest;

import java.util.Map;

public class RESTResourceBuilder {
    private final RESTResource m_resource;

    public RESTResourceBuilder(RESTResource resource) {
        m_resource = resource.copy();
    }

    public void addQueryParamsInForm(Map<String, String> queryParameters) {
        m_resource.getForm().putAll(queryParameters);
    }

    /** null clears the query. */
    public void query(Map<String, String> query) {
        m_resource.getQuery().clear();
        if (query != null) {
            m_resource.getQuery().putAll(query);
        }
    }

    public void addContent(Object content) {
        m_resource.setContent(content);
    }

    public RESTResource build() {
        return m_resource;
    }
}
