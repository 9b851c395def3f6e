// Stands in for the host's remote session manager base class; getSession is the host's refresh call.
package oracle.cloud.connector.impl;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageFactory;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.api.Session;
import oracle.cloud.connector.api.SessionManager;

public abstract class AbstractRemoteSessionManager implements SessionManager {

    /** The POST of the session request to the given URI; answers the reply body. */
    public interface Sender {
        byte[] post(String uri, CloudMessage request) throws Exception;
    }

    private CloudInvocationContext m_context;

    protected CloudInvocationContext getContext() {
        return m_context;
    }

    protected abstract CloudMessage getSessionRequestMessage() throws CloudInvocationException;

    protected abstract Session createSessionInstance(CloudMessage sessionResponse) throws CloudInvocationException;

    public Session getSession(CloudInvocationContext context, Sender sender) throws CloudInvocationException {
        m_context = context;
        CloudMessage request = getSessionRequestMessage();
        CloudMessage reply = CloudMessageFactory.newInstance().createCloudMessage(MessageType.JSON);
        try {
            reply.setMessagePayload(sender.post((String) context.getContextObject("operationPath"), request));
        } catch (Exception e) {
            throw new CloudInvocationException(e);
        }
        return createSessionInstance(reply);
    }
}
