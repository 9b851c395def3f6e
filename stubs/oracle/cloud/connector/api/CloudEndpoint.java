// Stands in for the host's endpoint: the integration flow that an inbound message is raised on.
package oracle.cloud.connector.api;

import reactor.core.publisher.Mono;

public interface CloudEndpoint {
    CloudMessage raiseEvent(CloudMessage message) throws Exception;

    Mono<CloudMessage> raiseEventAsync(CloudMessage message);
}
