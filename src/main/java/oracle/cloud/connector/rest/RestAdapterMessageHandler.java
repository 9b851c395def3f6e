/*
 * Prepares REST adapter messages in both directions. On the outbound side it resolves the endpoint
 * and HTTP verb into context objects, applies security configuration and headers, validates the
 * verb, and converts the XML request payload into the configured wire media type. On the inbound
 * side it converts the response payload back to XML using the response media type. Authentication
 * errors are forwarded to the message security handler. The request and response handlers store
 * their invocation context in an instance field, which the user-agent helper and the QName getters
 * read afterwards, so those helpers need one of the handlers to have run first on this instance.
 */
package oracle.cloud.connector.rest;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.xml.namespace.QName;

import oracle.cloud.adapter.common.security.oauth.AuthUtil;
import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.RemoteApplicationAuthenticationException;
import oracle.cloud.connector.impl.CloudAdapterUtil;
import oracle.cloud.connector.impl.RESTCloudMessage;
import oracle.cloud.connector.impl.RESTFaultGenerator;
import oracle.cloud.connector.impl.RESTMessageHandler;
import oracle.cloud.connector.impl.rest.RESTConstants;
import oracle.cloud.connector.impl.rest.RESTUtil;
import oracle.tip.tools.adapters.cloud.rest.l10n.RestCloudText;
import oracle.tip.tools.adapters.cloud.rest.util.RestUIUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Plugs REST-specific request, response and error handling into the generic message handler; the
 * base class supplies the security handler and the XML translation routines used here.
 */
public class RestAdapterMessageHandler extends RESTMessageHandler {

    /**
     * Holds the context from the most recent handleRequestMessage or handleResponseMessage call;
     * it stays null until one of them runs, and later calls overwrite it.
     */
    private CloudInvocationContext context = null;

    /**
     * Returns true on success and reports every failure as a thrown fault. Header and setup
     * errors, an invalid verb and payload translation errors each produce a different fault type,
     * so the order of these stages decides which fault a caller sees.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public boolean handleRequestMessage(CloudInvocationContext context, CloudMessage message) throws CloudInvocationException {
        // Stored before any other work so that addUserAgentHeader and the QName getters, which
        // read the field rather than a parameter, see this invocation's context.
        this.context = context;
        String endpointURI = null;
        String httpMethod = null;

        Map cloudConnectionProperties = context.getCloudConnectionProperties();

        if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
            context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                 "handleRequestMessage called with cloud connection properties [" +
                                                 cloudConnectionProperties + "]");
        }

        try {
            // An "endpointURL" object already placed in the context wins; RESTUtil computes the
            // URI only when that object is absent.
            endpointURI = (String)this.context.getContextObject("endpointURL");
            if (endpointURI == null) {
                endpointURI = RESTUtil.getEndpointURI(context);
            }
            context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                 "handleRequestMessage called for endpoint URl:" + endpointURI);
            // The adapter name is upper-cased, so "myApp" becomes "MYAPP". It falls back to "REST"
            // when either the property or the whole connection map is missing.
            String adapterName = cloudConnectionProperties == null ? null : (String)cloudConnectionProperties.get("cloudAdapterName");
            if (adapterName != null) {
                adapterName = adapterName.toUpperCase();
            } else {
                adapterName = "REST";
            }
            // The connection properties map is changed in place, so later readers of that map see
            // the pluginID; a null map is skipped.
            if (cloudConnectionProperties != null) {
                cloudConnectionProperties.put("pluginID", adapterName);
            }

            // Security configuration is applied to the message before the Content-Type, Accept and
            // User-Agent headers are added below.
            getMessageSecurityHandler().addSecurityConfiguration((RESTCloudMessage)message, this.context);

            // Setting response expectation, endpoint and HTTP Method...
            if ((context.getCloudOperationProperties() == null) ||
                (context.getCloudOperationProperties().get("ResponseMediaType") == null) ||
                (context.getCloudOperationProperties().get("ResponseMediaType").toString().isEmpty())) {
                // With no usable ResponseMediaType (map absent, value absent or empty string), no
                // response is expected and the response is marked to be closed; otherwise a
                // response is expected.
                this.context.setContextObject("isResponseExpected", false);
                this.context.setContextObject("closeResponse", true);
            } else {
                this.context.setContextObject("isResponseExpected", true);
            }
            this.context.setContextObject("operationPath", endpointURI);
            // This lookup dereferences the operation properties map without a null check, so a
            // null map raises an exception here that the catch below turns into a
            // header-processing fault.
            httpMethod = (String)context.getCloudOperationProperties().get("HttpVerb");
            this.context.setContextObject("targetOperation", httpMethod);

            if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                context.getLoggingService().logDebug("[RestAdapterMessageHandler] endpointURI = [" + endpointURI +
                                                     "], " + "HTTP METHOD = [" + httpMethod + "]");
            }

            // Adds the Content-Type, Accept and User-Agent headers from the operation properties.
            addHeaderToCloudMessage(message, context);
        } catch (Exception e) {
            // Any exception in the setup block, including one from security configuration, is
            // logged and rethrown as a header-processing fault.
            context.getLoggingService().logError("[RestAdapterMessageHandler] error occured in handleRequestMessage",
                                                 e);
            throw RESTFaultGenerator.RequestHandler.headerProcessingException(e, context);
        }

        // validate the HTTP verb
        boolean valid = RestUIUtil.validateHttpVerb(httpMethod, endpointURI);
        // Verb validation runs outside the setup try block, so a bad verb yields an
        // unsupported-operation fault rather than a header fault. It also runs before payload
        // translation, so no payload work is done for a rejected verb.
        if (!valid) {
            String errorMsg = RestCloudText.getString("rest.welcome.page.http.verb.invalid.rt", endpointURI);
            if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                context.getLoggingService().logDebug("[RestAdapterMessageHandler] endpointURI = [" + endpointURI +
                                                     "], " + "HTTP METHOD = [" + httpMethod + "]." + errorMsg);
            }
            throw RESTFaultGenerator.UnsupportedOperationException(errorMsg, context);
        }

        try {
            // Translation failures, such as a malformed media type string, are reported as
            // payload-processing faults rather than header faults.
            translateRequestMessage(context, (RESTCloudMessage)message);
        } catch (Exception e) {
            context.getLoggingService().logError("[RestAdapterMessageHandler] error in translateRequestMessage",
                                                 e);
            throw RESTFaultGenerator.RequestHandler.payloadProcessingException(e, context);
        }

        // The default endpoint properties handler is registered first, so it stays in effect when
        // no custom class is configured or the custom class cannot be created.
        context.setContextObject("rest.plugin.endpoint.properties.handler",
                                 new RestAdapterEndpointPropertiesHandler());

        if ((cloudConnectionProperties != null) &&
            (cloudConnectionProperties.get("EndpointPropertiesHandler") != null)) {
            String handlerClassName =
                (String)cloudConnectionProperties.get("EndpointPropertiesHandler");

            // The configured class is loaded by name and built through its public no-argument
            // constructor. Any failure is only logged, and the invocation continues with the
            // default handler.
            try {
                context.setContextObject("rest.plugin.endpoint.properties.handler",
                                         Class.forName(handlerClassName).getConstructor().newInstance());
            } catch (Exception e) {
                context.getLoggingService().logError("Not able to create a new instance of  " + handlerClassName,
                                                     e);
            }
        }

        return true;
    }

    /**
     * When RequestMediaType is null, nothing is translated and the payload is left as it is.
     * Otherwise a target media type is chosen and handed to the base class's XML translation,
     * which replaces the message payload.
     */
    private void translateRequestMessage(CloudInvocationContext context,
                                         RESTCloudMessage message) throws CloudInvocationException {

        String requestMediaType =
            (String)context.getCloudOperationProperties().get("RequestMediaType");
        String multipartRequestPayloadType =
            (String)context.getCloudOperationProperties().get("multipartRequestPayloadType");
        MediaType mediaType = null;
        if (requestMediaType != null) {
            if (RESTUtil.isRequestMultiPart(context)) {
                if (multipartRequestPayloadType != null) {
                    // For multipart requests the payload type is tested for "json" before "xml",
                    // so a value containing both picks JSON. A value matching neither test, nor
                    // ending in "form-data", leaves mediaType null when it is passed to
                    // translation.
                    if (multipartRequestPayloadType.indexOf("json") != -1) {
                        mediaType = MediaType.valueOf("application/json");
                    } else if (multipartRequestPayloadType.indexOf("xml") != -1) {
                        mediaType = MediaType.valueOf("application/xml");
                    } else if (multipartRequestPayloadType.endsWith("form-data")) {
                        mediaType = MediaType.valueOf("multipart/form-data");
                    }
                }
            } else if (RESTUtil.isRequestBinary(context)) {
                // Binary requests are translated with an XML media type regardless of the
                // configured RequestMediaType.
                mediaType = MediaType.valueOf("application/xml");
            } else {
                // MediaType.valueOf parses the configured string, so a value such as
                // "application/json; charset=UTF-8" keeps its parameters. A malformed value throws
                // IllegalArgumentException, which the caller's catch turns into a payload fault.
                mediaType = MediaType.valueOf(requestMediaType);
            }

            if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                Object messagePayload = message.getMessagePayload();

                // Debug logging skips a null payload and a DOM Document with no root element. Any
                // other payload is printed, and Node payloads are also serialized as UTF-8 XML.
                if ((messagePayload != null) &&
                    ((!(messagePayload instanceof Document)) ||
                     (((Document)messagePayload).getDocumentElement() != null))) {
                    Node node = null;
                    if (messagePayload instanceof Node) {
                        node = (Node)messagePayload;
                    }

                    context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                         "translateRequestMessage request document is [" +
                                                         messagePayload + "]");

                    if (node != null) {
                        context.getLoggingService().logDebug(CloudAdapterUtil.getDomAsString(node, "UTF-8", true));
                    }
                } else {
                    context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                         "translateRequestMessage request document is null, will not be processed");
                }
            }

            if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                     "translateRequestMessage  calling translateMessageFromXML ");
            }

            // After this call the message payload may no longer be XML; the debug block below logs
            // it as byte[] or Map, and prints only the type and value line for other types.
            translateMessageFromXML(context, message, mediaType);

            if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                     "translateRequestMessage  returned from  translateMessageFromXML ");

                Object payload = null;
                Object messagePayloadType = null;
                if (message != null) {
                    payload = message.getMessagePayload();
                    messagePayloadType = message.getPayloadMessageType();
                }

                context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                     "translateRequestMessage response message payload type = [" +
                                                     messagePayloadType + "], " + "payload  = [" + payload + "]");
                if (payload != null) {
                    if (payload instanceof byte[]) {
                        context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                             "translateRequestMessage request message payload start *****");
                        // The bytes are decoded with the platform default charset, so the logged
                        // text can differ from the bytes actually sent.
                        context.getLoggingService().logDebug(new String((byte[])payload));
                        context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                             "translateRequestMessage request message payload end *****");
                    } else if (payload instanceof Map) {
                        context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                             "translateRequestMessage request message payload start *****");
                        context.getLoggingService().logDebug("" + payload);
                        context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                             "translateRequestMessage request message payload end *****");
                    }
                }
            }
        }
    }

    /**
     * Mirrors the request path. A null ResponseMediaType skips all translation, and the method
     * still returns true. Every exception during logging or translation is rethrown as a response
     * payload-processing fault.
     */
    @Override
    public boolean handleResponseMessage(CloudInvocationContext context,
                                         CloudMessage message) throws CloudInvocationException {
        // Refreshes the shared context so that getResponseElementQName, used during translation,
        // reads this invocation's operation properties.
        this.context = context;
        String responseMediaType =
            (String)context.getCloudOperationProperties().get("ResponseMediaType");
        String multipartResponsePayloadType =
            (String)context.getCloudOperationProperties().get("multipartResponsePayloadType");
        MediaType mediaType = null;
        if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
            context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                 "handleResponseMessage with reponse media type as [" +
                                                 responseMediaType + "]");
        }
        try {
            if (responseMediaType != null) {
                if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                    Object messagePayload = null;

                    if (message != null) {
                        messagePayload = message.getMessagePayload();
                    }

                    context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                         "handleResponseMessage response message is [" + messagePayload +
                                                         "]");
                    if (messagePayload == null) {
                        context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                             "handeResponseMessage response message is null, no further processing will ensue");
                    } else {
                        // Before translation, byte[] payloads are logged as raw text, Node
                        // payloads as serialized XML, and anything else through its string form.
                        if (messagePayload instanceof byte[]) {
                            context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                                 "handleResponseMessage json response message payload start *****");
                            context.getLoggingService().logDebug(new String((byte[])messagePayload));
                            context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                                 "handleResponseMessage json response message payload end *****");
                        } else if (messagePayload instanceof Node) {
                            context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                                 "handleResponseMessage xml response message payload start *****");
                            context.getLoggingService().logDebug(CloudAdapterUtil.getDomAsString((Node)messagePayload,
                                                                                                 "UTF-8", true));
                            context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                                 "handleResponseMessage xml response message payload end *****");
                        } else {
                            context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                                 "handleResponseMessage  response message : " +
                                                                 messagePayload);
                        }
                    }
                }

                if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                    context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                         "handleResponseMessage  calling  translateMessageToXML ");
                }

                // Uses the same media type choice as the request side: multipart goes by
                // payload-type substrings ("json" first, then "xml", then a "form-data" suffix),
                // binary uses XML, and anything else parses the configured ResponseMediaType.
                if (RESTUtil.isResponseMultiPart(context)) {
                    if (multipartResponsePayloadType != null) {
                        if (multipartResponsePayloadType.indexOf("json") != -1) {
                            mediaType = MediaType.valueOf("application/json");
                        } else if (multipartResponsePayloadType.indexOf("xml") != -1) {
                            mediaType = MediaType.valueOf("application/xml");
                        } else if (multipartResponsePayloadType.endsWith("form-data")) {
                            mediaType = MediaType.valueOf("multipart/form-data");
                        }
                    }
                } else if (RESTUtil.isResponseBinary(context)) {
                    mediaType = MediaType.valueOf("application/xml");
                } else {
                    mediaType = MediaType.valueOf(responseMediaType);
                }

                // Converts the response payload to XML in place; only a Node result is
                // pretty-printed in the debug block that follows.
                translateMessageToXML(context, message, mediaType);

                if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                    context.getLoggingService().logDebug("[RestAdapterMessageHandler] " +
                                                         "handleResponseMessage  returned from  translateMessageToXML ");

                    Object payload = null;
                    Object messagePayloadType = null;
                    if (message != null) {
                        payload = message.getMessagePayload();
                        messagePayloadType = message.getPayloadMessageType();
                    }

                    context.getLoggingService().logDebug("[RestAdapterMessageHandler] handleResponseMessage" +
                                                         " translated  message payload type = [" +
                                                         messagePayloadType + "], " + "payload  = [" + payload + "]");
                    if (payload != null) {
                        if (payload instanceof Node) {
                            context.getLoggingService().logDebug("[RestAdapterMessageHandler] handleResponseMessage" +
                                                                 " translated message payload start *****");
                            context.getLoggingService().logDebug(CloudAdapterUtil.getDomAsString((Node)payload,
                                                                                                 "UTF-8", true));
                            context.getLoggingService().logDebug("[RestAdapterMessageHandler] handleResponseMessage" +
                                                                 " translated message payload end *****");
                        }
                    }
                }
            }
        } catch (Exception e) {
            context.getLoggingService().logError("[RestAdapterMessageHandler] handleResponseMessage failed" +
                                                 " with [" + e.getMessage() + "]", e);
            throw RESTFaultGenerator.ResponseHandler.payloadProcessingException(e, context);
        }
        return true;

    }


    /**
     * Sends the raw configured media types as Content-Type and Accept, not the multipart or binary
     * types chosen for translation. Each header is added only when its property is non-null, and
     * the User-Agent header is always considered afterwards.
     */
    @SuppressWarnings("restriction")
    private void addHeaderToCloudMessage(CloudMessage requestCloudMessage,
                                         CloudInvocationContext context) throws IOException {
        String requestMediaType =
            (String)context.getCloudOperationProperties().get("RequestMediaType");
        String responseMediaType =
            (String)context.getCloudOperationProperties().get("ResponseMediaType");

        if (requestMediaType != null) {
            if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                context.getLoggingService().logDebug("[RestAdapterMessageHandler] addHeaderToCloudMessage" +
                                                     " setting request media type as [" + requestMediaType + "]");
            }
            requestCloudMessage.addMessageHeader(RESTUtil.buildHeader("Content-Type", requestMediaType));
        }
        if (responseMediaType != null) {
            if (context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
                context.getLoggingService().logDebug("[RestAdapterMessageHandler] addHeaderToCloudMessage" +
                                                     " setting response media type as [" + responseMediaType + "]");
            }
            requestCloudMessage.addMessageHeader(RESTUtil.buildHeader("Accept", responseMediaType));
        }
        addUserAgentHeader(requestCloudMessage);
    }

    /**
     * A User-Agent header already on the message is kept. Otherwise the header value is the
     * default agent, a slash, and the SDK version read from the stored context, or the default
     * agent followed by just a slash when no context has been stored.
     */
    private void addUserAgentHeader(CloudMessage requestCloudMessage) {
        if (!userAgentHeaderPresent(requestCloudMessage))
            requestCloudMessage.addMessageHeader(RESTUtil.buildHeader(RESTConstants.Headers.USER_AGENT.getName(),
                                                                      RESTConstants.Headers.USER_AGENT.defaultValue() +
                                                                      "/" +
                                                                      (context != null ? CloudAdapterUtil.getSDKVersion(context) :
                                                                       "")));
    }

    /**
     * Utility Method for checking user-provided userAgentheader.
     */
    private boolean userAgentHeaderPresent(CloudMessage requestCloudMessage) {
        // Checks for the header by its name only; any existing value counts as present.
        return RESTUtil.getMessageHeader(requestCloudMessage,
                                         RESTConstants.Headers.USER_AGENT.getName()) != null;
    }

    /**
     * Only a RemoteApplicationAuthenticationException stored under "runtimeException" is forwarded
     * to the security handler; any other error object is ignored. The method returns false in
     * every case.
     */
    @Override
    public boolean handleErrorMessage(CloudInvocationContext context,
                                      CloudMessage message) throws CloudInvocationException {
        Object runtimeException = context.getContextObject("runtimeException");
        if (runtimeException instanceof RemoteApplicationAuthenticationException) {
            AuthUtil.logDebug("[RestAdapterMessageHandler] remoteApplicationAuthenticationException - " +
                "passing to REST message security handler...");
            getMessageSecurityHandler().handleAuthenticationErrorMessage(context, message);
        }
        return false;
    }

    /**
     * Reads the stored context field, so it depends on handleRequestMessage having run on this
     * instance. A null namespace becomes the empty namespace in QName, while a null
     * RequestElementName makes the QName constructor throw IllegalArgumentException.
     */
    @Override
    protected QName getRequestElementQName() {
        String localName =
            (String)context.getCloudOperationProperties().get("RequestElementName");
        String nameSpace =
            (String)context.getCloudOperationProperties().get("RequestElementNS");

        return new QName(nameSpace, localName);
    }
    /**
     * Builds the response root element name from ResponseElementName and ResponseElementNS in the
     * stored context, with the same null rules as the request element name.
     */
    @Override
    protected QName getResponseElementQName() {
        String localName =
            (String)context.getCloudOperationProperties().get("ResponseElementName");
        String nameSpace =
            (String)context.getCloudOperationProperties().get("ResponseElementNS");
        return new QName(nameSpace, localName);
    }
}
