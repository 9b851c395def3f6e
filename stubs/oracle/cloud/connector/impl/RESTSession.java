// Stands in for the host's REST session: an id, its manager and its properties.
package oracle.cloud.connector.impl;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.connector.api.Session;
import oracle.cloud.connector.api.SessionManager;

public class RESTSession implements Session {
    private final String m_sessionId;
    private SessionManager m_sessionManager;
    private final Map<String, Object> m_properties = new HashMap<String, Object>();

    public RESTSession(String sessionId) {
        m_sessionId = sessionId;
    }

    public String getSessionId() {
        return m_sessionId;
    }

    public SessionManager getSessionManager() {
        return m_sessionManager;
    }

    public void setSessionManager(SessionManager sessionManager) {
        m_sessionManager = sessionManager;
    }

    public Object getSessionProperty(String name) {
        return m_properties.get(name);
    }

    public void setSessionProperty(String name, Object value) {
        m_properties.put(name, value);
    }
}
