/*
 * Session type that the REST session manager creates, exposing its owning manager as a
 * RestSessionManager rather than the generic type.
 */
package oracle.cloud.connector.rest;

import oracle.cloud.connector.impl.RESTSession;

public class RestSession extends RESTSession{
    public RestSession(String sessionId) {
        super(sessionId);
    }
    public RestSessionManager getRestSessionManager() {
        return (RestSessionManager) getSessionManager();
    }
    public void setRestSessionManager(RestSessionManager restSessionManager) {
        setSessionManager(restSessionManager);
    }

}
