/*
 * Tests the adapter's message handler and its endpoint properties handler. They cover building the
 * outbound request, translating the reply, routing errors, and turning endpoint settings into
 * resource flags. The connection, operation and settings maps are fields shared with the
 * invocation context and the messages, and each test changes them before it calls the handler.
 * Debug lines are captured so tests can see which path a handler took.
 */
package oracle.cloud.connector.rest;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.MessageHeader;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.api.RemoteApplicationAuthenticationException;
import oracle.cloud.connector.impl.AbstractCloudApplicationConnection;
import oracle.cloud.connector.impl.CloudInvocationContextImpl;
import oracle.cloud.connector.impl.RESTCloudConnectivityProperties;
import oracle.cloud.connector.impl.RESTCloudMessage;
import oracle.cloud.connector.impl.rest.RESTResource;
import oracle.cloud.connector.impl.rest.RESTResourceJersey2;
import oracle.cloud.connector.impl.rest.translator.RESTTranslatorUtil;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class RestAdapterMessageHandlerTest {
    /**
     * Collects the messages the handler logs at debug level, so tests can check them.
     */
    private final List<String> debugLines = new ArrayList<String>();
    private final Map<String, String> connection = new HashMap<String, String>();
    private final Map<String, Object> operation = new HashMap<String, Object>();
    private final Map<String, String> settings = new HashMap<String, String>();
    /**
     * The context is built once from the connection and operation maps. Tests change those maps
     * afterwards and rely on the context seeing the changes, and on the handler's own writes into
     * them.
     */
    private final CloudInvocationContextImpl context = new CloudInvocationContextImpl(connection, operation,
        new CloudAdapterLoggingService(CloudAdapterLoggingService.Level.DEBUG) {
            @Override
            public void logDebug(String message) {
                debugLines.add(message);
            }
        });
    /**
     * One handler instance serves every call within a test, so any state it carries from one call
     * to the next is tested too.
     */
    private final RestAdapterMessageHandler handler = new RestAdapterMessageHandler();

    /** A handler class that the EndpointPropertiesHandler setting can name. */
    public static class CustomHandler extends RestAdapterEndpointPropertiesHandler {
    }

    RestAdapterMessageHandlerTest() {
        // The lowercase verb checks that verb validation ignores case.
        connection.put("baseUrl", "http://localhost:8080/api");
        operation.put("ResourceURI", "/orders");
        operation.put("HttpVerb", "post");
        operation.put("RequestMediaType", "application/json");
        operation.put("ResponseMediaType", "application/json");
        operation.put("RequestElementName", "order");
        operation.put("ResponseElementName", "orderReply");
        operation.put("ResponseElementNS", "urn:orders");
    }

    private static Document xml(String text) throws Exception {
        return RESTTranslatorUtil.documentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private RESTCloudMessage request() throws Exception {
        // Passing null adds no Content-Type header. The payload is a plain XML order with no
        // namespace.
        RESTCloudMessage message = withoutPayload(null);
        message.setMessagePayload(xml("<order><item>book</item></order>"));
        return message;
    }

    private RESTCloudMessage withoutPayload(String contentType) {
        RESTCloudMessage message = new RESTCloudMessage(new CloudMessage(MessageType.XML));
        // Each message reads the shared settings map, so a test can change settings after a
        // message exists.
        message.setConnectivityProperties(new RESTCloudConnectivityProperties(settings));
        if (contentType != null) {
            message.addMessageHeader(new MessageHeader("Content-Type", contentType));
        }
        return message;
    }

    private static String text(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    /**
     * Sends the body through response handling as a JSON message and returns whatever payload the
     * handler left there: a DOM document, or the original bytes.
     */
    private Object handleReply(String body) throws Exception {
        CloudMessage reply = new CloudMessage(MessageType.JSON);
        reply.setMessagePayload(body.getBytes(StandardCharsets.UTF_8));
        handler.handleResponseMessage(context, reply);
        return reply.getMessagePayload();
    }

    /**
     * init has to run before handle, on the same resource and message.
     */
    private RESTResource handleResource(RESTResource resource, RESTCloudMessage message) throws Exception {
        RestAdapterEndpointPropertiesHandler properties = new RestAdapterEndpointPropertiesHandler();
        properties.init(resource, message);
        return properties.handle(resource, message);
    }

    @Test
    void invokeThroughTheConnectionSendsJsonAndTranslatesTheReply() throws Exception {
        connection.put("cloudAdapterName", "ordersRest");
        RestAdapterConnectionFactory factory = new RestAdapterConnectionFactory();
        factory.setConnectionFactoryProperties(connection);
        // This local connection hides the map field of the same name, so the map is reached as
        // this.connection further down.
        AbstractCloudApplicationConnection connection = (AbstractCloudApplicationConnection) factory.getConnection();
        List<RESTResource> sent = new ArrayList<RESTResource>();
        CloudMessage reply = connection.invoke(context, request(), resource -> {
            sent.add(resource);
            return "{\"orderId\":\"42\"}".getBytes(StandardCharsets.UTF_8);
        });
        RESTResource resource = sent.get(0);
        assertEquals("http://localhost:8080/api/orders", resource.getURI());
        assertEquals("post", resource.getMethod());
        assertEquals("application/json", resource.getHeaders().get("Content-Type"));
        assertEquals("application/json", resource.getHeaders().get("Accept"));
        // With no User-Agent header on the request, the adapter adds its own.
        assertEquals("CloudAdapter-REST/1.0", resource.getHeaders().get("User-Agent"));
        assertEquals("{\"item\":\"book\"}", text(resource.getContent()));
        // The plugin ID is the cloudAdapterName in upper case, written back into the connection
        // map. Without that name it is just REST, as the next test shows.
        assertEquals("ORDERSREST", this.connection.get("pluginID"));
        Document document = (Document) reply.getMessagePayload();
        assertEquals("urn:orders", document.getDocumentElement().getNamespaceURI());
        assertEquals("42", document.getElementsByTagNameNS("urn:orders", "orderId").item(0).getTextContent());
    }

    @Test
    void requestRulesForEndpointPluginIdResponseAndUserAgent() throws Exception {
        // An endpointURL in the context overrides baseUrl plus ResourceURI as the operation path.
        context.setContextObject("endpointURL", "http://localhost:9090/direct");
        operation.remove("ResponseMediaType");
        RESTCloudMessage message = request();
        message.addMessageHeader(new MessageHeader("user-agent", "mine"));
        assertTrue(handler.handleRequestMessage(context, message));
        assertEquals("http://localhost:9090/direct", context.getContextObject("operationPath"));
        assertEquals("post", context.getContextObject("targetOperation"));
        assertEquals("REST", connection.get("pluginID"));
        // With no response media type, the adapter expects no response and closes the response.
        // Putting the type back in makes isResponseExpected true again.
        assertEquals(false, context.getContextObject("isResponseExpected"));
        assertEquals(true, context.getContextObject("closeResponse"));
        // A User-Agent header given in lower case is kept and not duplicated, because the header
        // names are compared without regard to case.
        assertEquals(1, message.getHeaders().stream().filter(h -> h.getHeaderName().equalsIgnoreCase("User-Agent")).count());
        assertTrue(context.getContextObject("rest.plugin.endpoint.properties.handler") instanceof RestAdapterEndpointPropertiesHandler);

        operation.put("ResponseMediaType", "application/json");
        handler.handleRequestMessage(context, request());
        assertEquals(true, context.getContextObject("isResponseExpected"));
    }

    @Test
    void invalidVerbIsRefusedWithTheLocalizedMessage() throws Exception {
        operation.put("HttpVerb", "FETCH");
        CloudInvocationException fault = assertThrows(CloudInvocationException.class, () -> handler.handleRequestMessage(context, request()));
        assertTrue(fault.getMessage().contains("The HTTP verb configured for the endpoint http://localhost:8080/api/orders is not valid"),
                   fault.getMessage());
    }

    @Test
    void configuredEndpointPropertiesHandlerIsInstalledUnlessItCannotBeLoaded() throws Exception {
        // Naming a handler class in the connection properties installs an instance of that class.
        connection.put("EndpointPropertiesHandler", CustomHandler.class.getName());
        handler.handleRequestMessage(context, request());
        assertTrue(context.getContextObject("rest.plugin.endpoint.properties.handler") instanceof CustomHandler);

        // If the named class cannot be loaded, the call still succeeds and the default handler is
        // installed.
        connection.put("EndpointPropertiesHandler", "no.such.Handler");
        handler.handleRequestMessage(context, request());
        assertEquals(RestAdapterEndpointPropertiesHandler.class, context.getContextObject("rest.plugin.endpoint.properties.handler").getClass());
    }

    @Test
    void multipartAndBinaryChooseTheRequestMediaType() throws Exception {
        operation.put("RequestMediaType", "multipart/form-data");
        // A multipart payload type of application/json+xml makes the XML order go out as JSON,
        // {"item":"book"}.
        operation.put("multipartRequestPayloadType", "application/json+xml");
        RESTCloudMessage multipart = request();
        handler.handleRequestMessage(context, multipart);
        assertEquals("{\"item\":\"book\"}", text(multipart.getMessagePayload()));

        operation.put("RequestMediaType", "application/octet-stream");
        // Raw bytes with octet-stream send the XML as text, without converting it to JSON.
        operation.put("isRequestRawBytes", "true");
        RESTCloudMessage binary = request();
        handler.handleRequestMessage(context, binary);
        assertEquals("<order><item>book</item></order>", text(binary.getMessagePayload()));
    }

    @Test
    void multipartAndBinaryChooseTheResponseMediaType() throws Exception {
        handler.handleRequestMessage(context, request());
        operation.put("ResponseMediaType", "multipart/mixed");
        operation.put("multipartResponsePayloadType", "text/xml");
        // For a multipart reply with a text/xml part type, the XML body is parsed into a document.
        assertTrue(handleReply("<r><id>7</id></r>") instanceof Document);

        operation.put("ResponseMediaType", "application/octet-stream");
        operation.put("isResponseRawBytes", "true");
        assertTrue(handleReply("<r><id>7</id></r>") instanceof Document);

        // Once the raw-bytes flag is off and the type is JSON, an XML body cannot be parsed.
        // Response handling then fails with the payload processing fault.
        operation.put("isResponseRawBytes", "false");
        operation.put("ResponseMediaType", "application/json");
        CloudInvocationException fault = assertThrows(CloudInvocationException.class, () -> handleReply("<r/>"));
        assertTrue(fault.getMessage().startsWith("Response payload processing fault"), fault.getMessage());
    }

    @Test
    void onlyAnAuthenticationErrorGoesToTheSecurityHandler() throws Exception {
        // An ordinary invocation exception is not passed to the security handler. Both cases
        // return false.
        context.setContextObject("runtimeException", new CloudInvocationException("boom"));
        assertFalse(handler.handleErrorMessage(context, request()));
        assertFalse(debugLines.stream().anyMatch(l -> l.contains("handleAuthenticationErrorMessage")));

        context.setContextObject("runtimeException", new RemoteApplicationAuthenticationException("401"));
        assertFalse(handler.handleErrorMessage(context, request()));
        assertTrue(debugLines.stream().anyMatch(l -> l.contains("handleAuthenticationErrorMessage")));
    }

    @Test
    void endpointSettingsSetTheResourceFlags() throws Exception {
        settings.put("useFormURLEncoding", "true");
        settings.put("enforceAbsoluteEndpointURI", "true");
        RESTResource resource = new RESTResource("http://localhost/x", "POST");
        handleResource(resource, request());
        assertTrue(resource.isFormEncoding());
        assertTrue(resource.isEnforceAbsoluteEndpointURI());
        assertFalse(resource.isSkipControlChars());

        RESTCloudMessage withHeader = request();
        // The form-encoding header turns form encoding off again on the same resource, even though
        // the setting is on.
        withHeader.addMessageHeader(new MessageHeader("X_ICS_USE_X_WWW_FORM_URLENCODED", "no"));
        handleResource(resource, withHeader);
        assertFalse(resource.isFormEncoding());
    }

    @Test
    void postQueryStringMovesTheQueryIntoTheForm() throws Exception {
        RESTCloudMessage message = request();
        message.getQueryParameters().put("channel", "web");
        RESTResource resource = new RESTResource("http://localhost/x", "POST");
        resource.getQuery().put("channel", "web");
        // Without postQueryString the query is left as it is.
        assertEquals("{channel=web}", handleResource(resource, message).getQuery().toString());

        settings.put("postQueryString", "true");
        // With the setting on, the same resource comes back with the pair moved into the form, the
        // query emptied, and the Jersey2 flag off.
        RESTResource moved = handleResource(resource, message);
        assertEquals("{channel=web}", moved.getForm().toString());
        assertTrue(moved.getQuery().isEmpty());
        assertFalse(moved.isJersey2());
    }

    @Test
    void emptyJsonPayloadOnlyForJsonSubtype() throws Exception {
        settings.put("enforceEmptyJSONObjectPayload", "true");
        // The empty object is supplied only for exactly application/json. A +json vendor subtype
        // gets no body at all.
        assertEquals("{}", handleResource(new RESTResource("http://localhost/x", "POST"), withoutPayload("application/json")).getContent());
        assertNull(handleResource(new RESTResource("http://localhost/x", "POST"), withoutPayload("application/vnd.api+json")).getContent());
    }

    @Test
    void jersey2ResourcesGoThroughTheJersey2Builder() throws Exception {
        settings.put("postQueryString", "true");
        settings.put("enforceEmptyJSONObjectPayload", "true");
        RESTCloudMessage message = withoutPayload("application/json");
        message.getQueryParameters().put("page", "2");
        // A Jersey2 resource gets the same query-to-form move and the same empty JSON body, and is
        // still a Jersey2 resource afterwards.
        RESTResource resource = handleResource(new RESTResourceJersey2("http://localhost/x", "POST"), message);
        assertTrue(resource.isJersey2());
        assertEquals("{page=2}", resource.getForm().toString());
        assertEquals("{}", resource.getContent());
    }
}
