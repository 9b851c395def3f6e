// Stands in for the host's inbound receiver type that a connector's activation returns.
package oracle.cloud.connector.api;

import reactor.core.publisher.Mono;

public interface CloudMessageReceiver {
    CloudMessage onMessage(CloudMessage requestCloudMessage) throws Exception;

    Mono<CloudMessage> onMessageAsync(CloudMessage requestCloudMessage);

    void release();
}
