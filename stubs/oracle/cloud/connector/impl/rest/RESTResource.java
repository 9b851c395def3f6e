// Stands in for the host's outbound REST request: URI, method, headers, query, form, content and flags.
package oracle.cloud.connector.impl.rest;

import java.util.LinkedHashMap;
import java.util.Map;

public class RESTResource {
    private final String m_uri;
    private final String m_method;
    private final Map<String, String> m_headers = new LinkedHashMap<String, String>();
    private final Map<String, String> m_query = new LinkedHashMap<String, String>();
    private final Map<String, String> m_form = new LinkedHashMap<String, String>();
    private Object m_content;
    private boolean m_formEncoding;
    private boolean m_enforceAbsoluteEndpointURI;
    private boolean m_skipControlChars;

    public RESTResource(String uri, String method) {
        m_uri = uri;
        m_method = method;
    }

    /** A copy of the given resource. */
    protected RESTResource(RESTResource resource) {
        this(resource.m_uri, resource.m_method);
        m_headers.putAll(resource.m_headers);
        m_query.putAll(resource.m_query);
        m_form.putAll(resource.m_form);
        m_content = resource.m_content;
        m_formEncoding = resource.m_formEncoding;
        m_enforceAbsoluteEndpointURI = resource.m_enforceAbsoluteEndpointURI;
        m_skipControlChars = resource.m_skipControlChars;
    }

    RESTResource copy() {
        return new RESTResource(this);
    }

    public boolean isJersey2() {
        return false;
    }

    public String getURI() {
        return m_uri;
    }

    public String getMethod() {
        return m_method;
    }

    public Map<String, String> getHeaders() {
        return m_headers;
    }

    public Map<String, String> getQuery() {
        return m_query;
    }

    public Map<String, String> getForm() {
        return m_form;
    }

    public Object getContent() {
        return m_content;
    }

    public void setContent(Object content) {
        m_content = content;
    }

    public boolean isFormEncoding() {
        return m_formEncoding;
    }

    public void useFormEncoding(boolean formEncoding) {
        m_formEncoding = formEncoding;
    }

    public boolean isEnforceAbsoluteEndpointURI() {
        return m_enforceAbsoluteEndpointURI;
    }

    public void enforceAbsoulteEndpointURI(boolean enforceAbsoluteEndpointURI) {
        m_enforceAbsoluteEndpointURI = enforceAbsoluteEndpointURI;
    }

    public boolean isSkipControlChars() {
        return m_skipControlChars;
    }

    public void setSkipControllChars(boolean skipControlChars) {
        m_skipControlChars = skipControlChars;
    }
}
