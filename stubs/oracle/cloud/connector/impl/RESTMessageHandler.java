// Stands in for the host's REST message handler base class, with its security and fault handlers.
package oracle.cloud.connector.impl;

import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.MediaType;
import javax.xml.namespace.QName;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.cloud.connector.impl.rest.translator.RESTTranslationException;
import oracle.cloud.connector.impl.rest.translator.RESTTranslatorUtil;

public abstract class RESTMessageHandler implements CloudMessageHandler {

    /** Only logs through the context's logging service. */
    public static class SecurityHandler {
        public void addSecurityConfiguration(RESTCloudMessage message, CloudInvocationContext context) {
            context.getLoggingService().logDebug("[SecurityHandler] addSecurityConfiguration");
        }

        public void handleAuthenticationErrorMessage(CloudInvocationContext context, CloudMessage message) {
            context.getLoggingService().logDebug("[SecurityHandler] handleAuthenticationErrorMessage");
        }
    }

    /** Sets the reply's status and puts the error's text in as its payload. */
    public static class FaultHandler {
        public void handleFaultMessage(CloudInvocationContext context, RESTCloudMessage message) throws CloudInvocationException {
            reply(message, 500, message.getMessagePayloadAsDocument().getDocumentElement().getTextContent().trim());
        }

        public void handleTranslationException(CloudInvocationContext context, RESTCloudMessage message,
                                               RESTTranslationException e) {
            reply(message, 400, e.getMessage());
        }

        public void handleUnknownError(CloudInvocationContext context, RESTCloudMessage message, Exception e) {
            reply(message, 500, String.valueOf(e.getMessage()));
        }

        private void reply(RESTCloudMessage message, int status, String text) {
            message.setStatus(status);
            message.setMessagePayload(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    protected abstract QName getRequestElementQName();

    protected abstract QName getResponseElementQName();

    protected SecurityHandler getMessageSecurityHandler() {
        return new SecurityHandler();
    }

    public FaultHandler getFaultHandler() {
        return new FaultHandler();
    }

    protected void translateMessageFromXML(CloudInvocationContext context, CloudMessage message,
                                           MediaType mediaType) throws CloudInvocationException {
        RESTTranslatorUtil.translateFromXML(message, mediaType);
    }

    protected void translateMessageToXML(CloudInvocationContext context, CloudMessage message,
                                         MediaType mediaType) throws CloudInvocationException {
        RESTTranslatorUtil.translateToXML(message, mediaType, getResponseElementQName());
    }
}
