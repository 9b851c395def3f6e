/*
 * Tests the receiver that the REST connector activates for an inbound endpoint. Each test wraps a
 * lambda flow in an endpoint factory, sends a request through onMessage or onMessageAsync, and
 * reads back the reply's status and body. The shared operation map reaches the flow through the
 * invocation context and sets the media types and element names used to translate requests and
 * replies. The default flow records the XML document it receives in seenByFlow, so tests can check
 * how the JSON request was wrapped before the flow saw it.
 */
package oracle.cloud.connector.rest;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;


import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudEndpointFactory;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageReceiver;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.impl.CloudEndpointImpl;
import oracle.cloud.connector.impl.CloudInvocationContextImpl;
import oracle.cloud.connector.impl.RESTCloudMessage;
import oracle.cloud.connector.impl.rest.translator.RESTTranslatorUtil;
import oracle.tip.adapter.api.exception.SystemQuiescedException;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import reactor.core.Exceptions;

class RestAdapterMessageReceiverTest {
    /**
     * Operation properties given to every receiver's context. JUnit Jupiter makes a new test
     * instance per method by default, so the nested "lookup" entry added by one test does not
     * reach the others.
     */
    private final Map<String, Object> operation = new HashMap<String, Object>();
    /**
     * One connector per test instance, so deactivation in releasedReceiverRefusesMessages acts on
     * the same connector that activated the receiver.
     */
    private final RestCloudConnector connector = new RestCloudConnector();
    /**
     * Set only by the default flow; it stays null in tests whose flow is a custom lambda.
     */
    private Document seenByFlow;

    /**
     * JSON is used in both directions. The request element name shows up as the first child of the
     * document the flow receives, as asserted in the first test.
     */
    RestAdapterMessageReceiverTest() {
        operation.put("RequestMediaType", "application/json");
        operation.put("ResponseMediaType", "application/json");
        operation.put("RequestElementName", "greetingRequest");
        operation.put("ResponseElementName", "greetingReply");
    }

    /**
     * Parses the text with the translator's own document builder into a DOM payload, which is the
     * form the flow hands back as its reply.
     */
    private static CloudMessage xmlMessage(String xml) throws Exception {
        CloudMessage message = new CloudMessage(MessageType.XML);
        message.setMessagePayload(RESTTranslatorUtil.documentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        return message;
    }

    /** A receiver whose flow answers a greeting for the name in the request. */
    private CloudMessageReceiver receiver() throws Exception {
        // The "*" namespace wildcard finds the name element whatever namespace translation put it
        // in. item(0) assumes the request has a name field, so the tests that send "{}" use their
        // own flows.
        return receiver(request -> {
            seenByFlow = (Document) request.getMessagePayload();
            String name = seenByFlow.getElementsByTagNameNS("*", "name").item(0).getTextContent();
            return xmlMessage("<greetingReply><message>Hello, " + name + "</message></greetingReply>");
        });
    }

    /**
     * Each call builds a new context with empty connection properties and ERROR-level logging,
     * then activates through the shared connector.
     */
    private CloudMessageReceiver receiver(CloudEndpointImpl.Flow flow) throws Exception {
        CloudInvocationContextImpl context = new CloudInvocationContextImpl(new HashMap<String, String>(), operation,
            new CloudAdapterLoggingService(CloudAdapterLoggingService.Level.ERROR));
        return connector.eventListenerActivation(new RestAdapterConnectionFactory(), new CloudEndpointFactory(context, flow));
    }

    /**
     * The payload is raw UTF-8 bytes on a JSON-typed message. The multi-resource test sends XML
     * text through it too and relies on the operation's media type instead.
     */
    private static RESTCloudMessage request(String body) {
        RESTCloudMessage request = new RESTCloudMessage(new CloudMessage(MessageType.JSON));
        request.setMessagePayload(body.getBytes(StandardCharsets.UTF_8));
        return request;
    }

    /**
     * Formats a reply as "status body". It casts the payload to byte[], so it cannot be used on
     * the 202 reply, whose payload is null; that test reads the status directly.
     */
    private static String reply(CloudMessage reply) {
        return ((RESTCloudMessage) reply).getStatus() + " " + new String((byte[]) reply.getMessagePayload(), StandardCharsets.UTF_8);
    }

    @Test
    void onMessageRaisesTheRequestAsXmlAndRepliesJson() throws Exception {
        // Worked case: {"name":"Ada"} reaches the flow as XML with name Ada. The flow answers
        // greetingReply/message "Hello, Ada", which comes back as status 200 and
        // {"message":"Hello, Ada"}, with the greetingReply root dropped from the JSON.
        assertEquals("200 {\"message\":\"Hello, Ada\"}", reply(receiver().onMessage(request("{\"name\":\"Ada\"}"))));
        // The translated request arrives wrapped in an execute root, with greetingRequest as its
        // first child.
        assertEquals("execute", seenByFlow.getDocumentElement().getLocalName());
        assertEquals("greetingRequest", seenByFlow.getDocumentElement().getFirstChild().getLocalName());
    }

    @Test
    void onMessageAsyncGivesTheSameReply() throws Exception {
        // block() waits for the asynchronous reply, so the same expected text can be compared.
        assertEquals("200 {\"message\":\"Hello, Ada\"}", reply(receiver().onMessageAsync(request("{\"name\":\"Ada\"}")).block()));
    }

    @Test
    void noReplyFromTheFlowGives202() throws Exception {
        // A flow that returns null means no reply: status 202 with no payload, for both sync and
        // async calls.
        CloudMessageReceiver receiver = receiver(request -> null);
        RESTCloudMessage sync = (RESTCloudMessage) receiver.onMessage(request("{}"));
        assertEquals(202, sync.getStatus());
        assertNull(sync.getMessagePayload());
        assertEquals(202, ((RESTCloudMessage) receiver.onMessageAsync(request("{}")).block()).getStatus());
    }

    @Test
    void soapFaultReplyGoesToTheFaultHandler() throws Exception {
        // The text of a SOAP fault's faultstring becomes the body, sent with status 500.
        CloudMessageReceiver receiver = receiver(request -> xmlMessage(
            "<soap:Fault xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><faultstring>order rejected</faultstring></soap:Fault>"));
        assertEquals("500 order rejected", reply(receiver.onMessage(request("{}"))));
        assertEquals("500 order rejected", reply(receiver.onMessageAsync(request("{}")).block()));
    }

    @Test
    void malformedJsonGivesTheTranslationErrorReply() throws Exception {
        // Truncated JSON fails translation before the flow runs. Only the "400 Could not
        // translate" prefix is checked, because the rest of the message is not pinned down here.
        assertTrue(reply(receiver().onMessage(request("{\"name\":"))).startsWith("400 Could not translate"));
        assertTrue(reply(receiver().onMessageAsync(request("{\"name\":")).block()).startsWith("400 Could not translate"));
    }

    @Test
    void aFailingFlowGivesTheUnknownErrorReply() throws Exception {
        // An exception thrown by the flow becomes a 500 reply whose body is the exception's
        // message.
        CloudMessageReceiver receiver = receiver(request -> {
            throw new IllegalStateException("flow broke");
        });
        assertEquals("500 flow broke", reply(receiver.onMessage(request("{}"))));
        assertEquals("500 flow broke", reply(receiver.onMessageAsync(request("{}")).block()));
    }

    @Test
    void quiesceReachesTheCallerOfOnMessageAndOnMessageAsync() throws Exception {
        // The quiesce exception must reach the caller as the same instance, whether thrown alone
        // or as the cause of a RuntimeException. For async calls block() rethrows it wrapped, and
        // Exceptions.unwrap takes that wrapping off before the identity check.
        SystemQuiescedException quiesced = new SystemQuiescedException("quiesced");
        assertSame(quiesced, assertThrows(SystemQuiescedException.class,
            () -> receiver(request -> { throw quiesced; }).onMessage(request("{}"))));
        assertSame(quiesced, assertThrows(SystemQuiescedException.class,
            () -> receiver(request -> { throw new RuntimeException(quiesced); }).onMessage(request("{}"))));
        assertSame(quiesced, Exceptions.unwrap(assertThrows(RuntimeException.class,
            () -> receiver(request -> { throw quiesced; }).onMessageAsync(request("{}")).block())));
        assertSame(quiesced, Exceptions.unwrap(assertThrows(RuntimeException.class,
            () -> receiver(request -> { throw new RuntimeException(quiesced); }).onMessageAsync(request("{}")).block())));
    }

    @Test
    void releasedReceiverRefusesMessages() throws Exception {
        CloudMessageReceiver receiver = receiver();
        // After deactivation, onMessage returns null while the async path fails with
        // IllegalStateException when blocked on.
        connector.eventListenerDeactivation(receiver);
        assertNull(receiver.onMessage(request("{}")));
        assertThrows(IllegalStateException.class, () -> receiver.onMessageAsync(request("{}")).block());
    }

    @Test
    void multiResourceMessagesUseTheirOperationsProperties() throws Exception {
        // A request naming operation "lookup" takes its media types from this nested map, XML both
        // ways here. Its root becomes "lookup" instead of execute, the reply stays XML text, and
        // the requested operation is carried onto the reply.
        Map<String, Object> lookup = new HashMap<String, Object>();
        lookup.put("RequestMediaType", "application/xml");
        lookup.put("ResponseMediaType", "application/xml");
        operation.put("lookup", lookup);
        RESTCloudMessage request = request("<any><name>Bo</name></any>");
        request.setRequestedOperation("lookup");
        CloudMessage reply = receiver().onMessage(request);
        assertEquals("lookup", seenByFlow.getDocumentElement().getLocalName());
        assertEquals("200 <greetingReply><message>Hello, Bo</message></greetingReply>", reply(reply));
        assertEquals("lookup", ((RESTCloudMessage) reply).getRequestedOperation());
    }
}
