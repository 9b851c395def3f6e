// Stands in for the host's endpoint: raises a message on the integration flow the host hands in.
package oracle.cloud.connector.impl;

import oracle.cloud.connector.api.CloudEndpoint;
import oracle.cloud.connector.api.CloudMessage;

import reactor.core.publisher.Mono;

public class CloudEndpointImpl implements CloudEndpoint {

    /** The integration flow: answers a reply message, or null for none. */
    public interface Flow {
        CloudMessage run(CloudMessage request) throws Exception;
    }

    private final Flow m_flow;
    private boolean m_claimCheckEnabled;

    public CloudEndpointImpl(Flow flow) {
        m_flow = flow;
    }

    public CloudMessage raiseEvent(CloudMessage message) throws Exception {
        return m_flow.run(message);
    }

    public Mono<CloudMessage> raiseEventAsync(CloudMessage message) {
        return Mono.fromCallable(() -> raiseEvent(message));
    }

    public void setClaimCheckEnabled(boolean claimCheckEnabled) {
        m_claimCheckEnabled = claimCheckEnabled;
    }
}
