// Stands in for the host's REST helpers: endpoint URI, headers, media-type flags and operation wrapping.
package oracle.cloud.connector.impl.rest;

import java.util.List;
import java.util.Map;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.MessageHeader;
import oracle.cloud.connector.impl.RESTCloudMessage;
import oracle.cloud.connector.impl.rest.translator.RESTTranslatorUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RESTUtil {
    public static String getEndpointURI(CloudInvocationContext context) {
        return context.getCloudConnectionProperties().get("baseUrl")
               + context.getCloudOperationProperties().get("ResourceURI");
    }

    public static MessageHeader buildHeader(String name, String value) {
        return new MessageHeader(name, value);
    }

    public static MessageHeader getMessageHeader(CloudMessage message, String name) {
        return getMessageHeader(message.getHeaders(), name);
    }

    /** The first header of that name, in any case, or null. */
    public static MessageHeader getMessageHeader(List<MessageHeader> headers, String name) {
        for (MessageHeader header : headers) {
            if (header.getHeaderName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public static boolean isRequestMultiPart(CloudInvocationContext context) {
        return String.valueOf(context.getCloudOperationProperties().get("RequestMediaType")).startsWith("multipart");
    }

    public static boolean isResponseMultiPart(CloudInvocationContext context) {
        return String.valueOf(context.getCloudOperationProperties().get("ResponseMediaType")).startsWith("multipart");
    }

    public static boolean isRequestBinary(CloudInvocationContext context) {
        return isRequestBinary(context.getCloudOperationProperties());
    }

    public static boolean isRequestBinary(Map operationProperties) {
        return "true".equals(String.valueOf(operationProperties.get("isRequestRawBytes")));
    }

    public static boolean isResponseBinary(CloudInvocationContext context) {
        return "true".equals(String.valueOf(context.getCloudOperationProperties().get("isResponseRawBytes")));
    }

    public static CloudMessage wrapRestRequestWithinOperationNode(RESTCloudMessage message,
                                                                  CloudInvocationContext context) throws CloudInvocationException {
        return wrap(message, "execute");
    }

    /** A copy of the message whose payload is the request element within an operation element. */
    static CloudMessage wrap(RESTCloudMessage message, String operation) throws CloudInvocationException {
        try {
            Document document = RESTTranslatorUtil.documentBuilder().newDocument();
            Element operationElement = document.createElementNS(null, operation);
            document.appendChild(operationElement);
            if (message.getMessagePayload() instanceof Element) {
                operationElement.appendChild(document.importNode((Element) message.getMessagePayload(), true));
            }
            RESTCloudMessage wrapped = new RESTCloudMessage(message);
            wrapped.setRequestedOperation(message.getRequestedOperation());
            wrapped.setMessagePayload(document);
            return wrapped;
        } catch (Exception e) {
            throw new CloudInvocationException(e);
        }
    }
}
