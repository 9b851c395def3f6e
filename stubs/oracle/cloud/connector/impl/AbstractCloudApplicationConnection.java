// Stands in for the host's connection base class; invoke is the host's outbound call.
package oracle.cloud.connector.impl;

import java.util.List;

import oracle.cloud.connector.api.CloudApplicationConnection;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.cloud.connector.api.MessageHeader;
import oracle.cloud.connector.impl.rest.RESTResource;

public abstract class AbstractCloudApplicationConnection implements CloudApplicationConnection {

    /** The HTTP call: sends the resource and answers the reply body. */
    public interface Sender {
        Object send(RESTResource resource) throws Exception;
    }

    protected abstract List<CloudMessageHandler> getMessageHandlers();

    /**
     * Runs the request handlers, builds the resource, applies the endpoint properties handler,
     * sends it and runs the response handlers on the reply; on a failure, the error handlers.
     */
    @SuppressWarnings("unchecked")
    public CloudMessage invoke(CloudInvocationContext context, RESTCloudMessage message, Sender sender)
            throws CloudInvocationException {
        try {
            for (CloudMessageHandler handler : getMessageHandlers()) {
                handler.handleRequestMessage(context, message);
            }
            RESTResource resource = new RESTResource((String) context.getContextObject("operationPath"),
                                                     (String) context.getContextObject("targetOperation"));
            for (MessageHeader header : message.getHeaders()) {
                resource.getHeaders().put(header.getHeaderName(), String.valueOf(header.getValue()));
            }
            resource.getQuery().putAll(message.getQueryParameters());
            resource.setContent(message.getMessagePayload());
            AbstractEndpointPropertiesHandler<RESTResource> propertiesHandler =
                (AbstractEndpointPropertiesHandler<RESTResource>) context.getContextObject("rest.plugin.endpoint.properties.handler");
            if (propertiesHandler != null) {
                propertiesHandler.init(resource, message);
                resource = propertiesHandler.handle(resource, message);
            }
            message.setMessagePayload(sender.send(resource));
            for (CloudMessageHandler handler : getMessageHandlers()) {
                handler.handleResponseMessage(context, message);
            }
            return message;
        } catch (Exception e) {
            context.setContextObject("runtimeException", e);
            for (CloudMessageHandler handler : getMessageHandlers()) {
                handler.handleErrorMessage(context, message);
            }
            throw e instanceof CloudInvocationException ? (CloudInvocationException) e : new CloudInvocationException(e);
        }
    }
}
