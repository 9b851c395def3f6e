/*
 * Runs the adapter in four steps that main calls in a fixed order. Each remote party is a lambda
 * passed to the adapter where a network call would go: the lambda gets what the adapter built and
 * returns raw reply bytes or throws. The steps share the JSON mapper, the logger, the credential
 * store singleton and JVM system properties. The token and harvest steps set those properties for
 * the whole process and never clear them.
 */
package host;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.cloud.adapter.dataHarvest.Mapable;
import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudConnector;
import oracle.cloud.connector.api.CloudEndpointFactory;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageFactory;
import oracle.cloud.connector.api.CloudMessageReceiver;
import oracle.cloud.connector.api.MessageHeader;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.api.Session;
import oracle.cloud.connector.impl.AbstractCloudApplicationConnection;
import oracle.cloud.connector.impl.AbstractRemoteSessionManager;
import oracle.cloud.connector.impl.CloudAdapterUtil;
import oracle.cloud.connector.impl.CloudInvocationContextImpl;
import oracle.cloud.connector.impl.RESTCloudConnectivityProperties;
import oracle.cloud.connector.impl.RESTCloudMessage;
import oracle.cloud.connector.impl.rest.translator.RESTTranslatorUtil;
import oracle.cloud.connector.rest.RestAdapterConnectionFactory;
import oracle.cloud.rest.dataHarvest.GetArtifactType;
import oracle.cloud.rest.dataHarvest.GetArtifactValue;
import oracle.cloud.rest.dataHarvest.GetEndpointConfigurationSummary;
import oracle.cloud.rest.dataHarvest.GetFunctionalPattern;
import oracle.cloud.rest.dataHarvest.GetScheme;
import oracle.cloud.rest.dataHarvest.GetServiceName;
import oracle.tip.tools.adapters.cloud.rest.util.RestUIUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Does the host integration runtime's part, and no more: it loads the adapter, makes an outbound
 * call, raises inbound requests, refreshes an OAuth token and evaluates the data harvest functions.
 * The remote REST API, the integration flow and the token endpoint are played here in memory, on
 * localhost addresses that are never dialled.
 */
public class HostExample {
    /**
     * One Jackson mapper serves every lambda. They use it to read the JSON the adapter sends and
     * to build the JSON replies they return.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * A single INFO-level logger goes into every invocation context built here.
     */
    private static final CloudAdapterLoggingService LOGGING = new CloudAdapterLoggingService(CloudAdapterLoggingService.Level.INFO);

    public static void main(String[] args) throws Exception {
        RestAdapterConnectionFactory factory = new RestAdapterConnectionFactory();
        Map<String, String> connectionProperties = new HashMap<String, String>();
        connectionProperties.put("baseUrl", "http://localhost:8080/api");
        connectionProperties.put("cloudAdapterName", "ordersRest");
        factory.setConnectionFactoryProperties(connectionProperties);
        // The connector class is loaded by the name the factory reports and built through its
        // public no-argument constructor, so that class must have one.
        CloudConnector connector =
            (CloudConnector) Class.forName(factory.getCloudConnectorClassName()).getConstructor().newInstance();
        System.out.println("Loaded " + connector.getCloudConnectorName());

        // The outbound step and the inbound step use this same factory. The token step builds a
        // factory of its own, because it needs a different security policy.
        outbound(factory);
        inbound(connector, factory);
        refreshToken();
        dataHarvest();
    }

    private static void outbound(CloudApplicationConnectionFactory factory) throws Exception {
        System.out.println("\n== Outbound invoke ==");
        // The operation map tells the adapter which resource and verb to call, which media types
        // to use each way, and which XML element name and namespace wrap the request and the
        // reply.
        Map<String, Object> operation = new HashMap<String, Object>();
        operation.put("ResourceURI", "/orders");
        operation.put("HttpVerb", "POST");
        operation.put("RequestMediaType", "application/json");
        operation.put("ResponseMediaType", "application/json");
        operation.put("RequestElementName", "order");
        operation.put("RequestElementNS", "http://example.com/orders");
        operation.put("ResponseElementName", "orderReply");
        operation.put("ResponseElementNS", "http://example.com/orders");
        // The cast gives access to the invoke overload that takes a transport function in place of
        // real HTTP.
        AbstractCloudApplicationConnection connection = (AbstractCloudApplicationConnection) factory.getConnection();

        RESTCloudMessage request = orderRequest();
        // The lambda receives the RESTResource the adapter assembled: method, URI, headers, body
        // bytes, form and query. It returns the bytes of the HTTP reply body.
        CloudMessage reply = connection.invoke(new CloudInvocationContextImpl(factory.getConnectionFactoryProperties(), operation, LOGGING),
                                               request, resource -> {
            System.out.println("Sent " + resource.getMethod() + " " + resource.getURI());
            System.out.println("  headers " + resource.getHeaders());
            System.out.println("  body    " + new String((byte[]) resource.getContent(), StandardCharsets.UTF_8));
            System.out.println("  form    " + resource.getForm() + ", query " + resource.getQuery());
            // The quantity is read as text, so parsing works whether the JSON carries it as a
            // string or a number. For example, "2" gives 2 × 12.5 = 25.0 as the total.
            JsonNode order = MAPPER.readTree((byte[]) resource.getContent());
            int quantity = Integer.parseInt(order.get("quantity").asText());
            // The channel comes from the form, not the query. The postQueryString setting in
            // orderRequest moves query parameters into the form, so "web" plus the hash of "book"
            // makes the order id.
            return MAPPER.createObjectNode()
                .put("orderId", resource.getForm().get("channel") + "-" + order.get("item").asText().hashCode())
                .put("total", quantity * 12.5)
                .toString().getBytes(StandardCharsets.UTF_8);
        });
        // By this point the JSON reply has been translated into a DOM node named by
        // ResponseElementName and ResponseElementNS. It is printed indented, as UTF-8.
        System.out.println("Reply as XML:\n" + CloudAdapterUtil.getDomAsString((Node) reply.getMessagePayload(), "UTF-8", true));

        // The same operation map is changed in place. FETCH is not among the HTTP verbs the
        // adapter accepts.
        operation.put("HttpVerb", "FETCH");
        try {
            // The request handler rejects the verb with a CloudInvocationException, as the message
            // handler test checks. The transport's null reply therefore never has to be handled.
            connection.invoke(new CloudInvocationContextImpl(factory.getConnectionFactoryProperties(), operation, LOGGING),
                              orderRequest(), resource -> null);
        } catch (CloudInvocationException e) {
            System.out.println("Refused: " + e.getMessage());
        }
    }

    private static RESTCloudMessage orderRequest() throws Exception {
        // The XML cloud message is wrapped in a RESTCloudMessage so that connectivity settings and
        // query parameters can be attached to it. A fresh request is built for each call.
        RESTCloudMessage request = new RESTCloudMessage(CloudMessageFactory.newInstance().createCloudMessage(MessageType.XML));
        request.setMessagePayload(parse("<order xmlns='http://example.com/orders'><item>book</item><quantity>2</quantity></order>"));
        Map<String, String> settings = new HashMap<String, String>();
        // With postQueryString set, the adapter sends query parameters as form fields instead of
        // in the URL.
        settings.put("postQueryString", "true");
        request.setConnectivityProperties(new RESTCloudConnectivityProperties(settings));
        // This is the channel=web pair that the outbound lambda reads back from the form.
        request.getQueryParameters().put("channel", "web");
        return request;
    }

    private static void inbound(CloudConnector connector, CloudApplicationConnectionFactory factory) throws Exception {
        System.out.println("\n== Inbound trigger ==");
        Map<String, Object> operation = new HashMap<String, Object>();
        operation.put("RequestMediaType", "application/json");
        operation.put("ResponseMediaType", "application/json");
        operation.put("RequestElementName", "greetingRequest");
        operation.put("ResponseElementName", "greetingReply");
        // The nested map is stored under the key lookup, the name jsonRequest("lookup") gives as
        // the requested operation. Its response media type differs from the top-level one.
        Map<String, Object> lookup = new HashMap<String, Object>();
        lookup.put("RequestMediaType", "application/json");
        lookup.put("ResponseMediaType", "application/xml");
        operation.put("lookup", lookup);
        CloudInvocationContextImpl context = new CloudInvocationContextImpl(factory.getConnectionFactoryProperties(), operation, LOGGING);

        // The integration flow: answers a greeting for the name in the request.
        CloudEndpointFactory endpointFactory = new CloudEndpointFactory(context, message -> {
            // The JSON body arrives as a DOM document. The "*" wildcard finds the name element
            // whatever namespace the translation put it in.
            Document document = (Document) message.getMessagePayload();
            String name = document.getElementsByTagNameNS("*", "name").item(0).getTextContent();
            // The lookup operation is told apart by the root element's local name. It gives "Found
            // Ada", and any other request gives "Hello, Ada".
            String verb = "lookup".equals(document.getDocumentElement().getLocalName()) ? "Found " : "Hello, ";
            CloudMessage reply = CloudMessageFactory.newInstance().createCloudMessage(MessageType.XML);
            reply.setMessagePayload(parse("<greetingReply><message>" + verb + name + "</message></greetingReply>"));
            return reply;
        });
        // Activation returns the receiver that the host calls once for each inbound request. The
        // endpoint factory's lambda runs inside those calls.
        CloudMessageReceiver receiver = connector.eventListenerActivation(factory, endpointFactory);
        printReply("onMessage", receiver.onMessage(jsonRequest(null)));
        // onMessageAsync returns a result that block() waits on, so the reply is printed only once
        // the flow has answered.
        printReply("onMessageAsync", receiver.onMessageAsync(jsonRequest(null)).block());
        printReply("onMessage of operation lookup", receiver.onMessage(jsonRequest("lookup")));
        // After deactivation the result is printed as it is, not through printReply, because
        // printReply's cast and byte decoding cannot take a null reply.
        connector.eventListenerDeactivation(receiver);
        System.out.println("onMessage once released: " + receiver.onMessage(jsonRequest(null)));
    }

    /**
     * A null operation leaves the request without a named operation, and "lookup" names the nested
     * one. Every call sends the same body, {"name":"Ada"}.
     */
    private static RESTCloudMessage jsonRequest(String operation) {
        RESTCloudMessage request = new RESTCloudMessage(CloudMessageFactory.newInstance().createCloudMessage(MessageType.JSON));
        request.setMessagePayload("{\"name\":\"Ada\"}".getBytes(StandardCharsets.UTF_8));
        request.setRequestedOperation(operation);
        return request;
    }

    /**
     * printReply expects a RESTCloudMessage whose payload is a byte array. Any other reply fails
     * on the cast.
     */
    private static void printReply(String call, CloudMessage reply) {
        System.out.println(call + ": status " + ((RESTCloudMessage) reply).getStatus() + ", body "
                           + new String((byte[]) reply.getMessagePayload(), StandardCharsets.UTF_8));
    }

    private static void refreshToken() throws Exception {
        System.out.println("\n== OAuth token refresh ==");
        // These settings apply to the whole JVM and stay set after this step.
        System.setProperty("weblogic.cluster.frontendHost", "localhost");
        System.setProperty("weblogic.cluster.frontendHTTPSPort", "7002");
        Map<String, String> connectionProperties = new HashMap<String, String>();
        // The connection test shows that this policy makes the connection hand out a
        // RestSessionManager.
        connectionProperties.put("securityPolicy", "OAUTH_AUTHORIZATION_CODE_CREDENTIALS");
        // The csfkey names the credential entry that is stored under the same key a few lines
        // below.
        connectionProperties.put("csfkey", "ordersOAuth");
        connectionProperties.put("oauth.access.token.uri", "http://localhost:8080/oauth2/token");
        connectionProperties.put("cloud.adapter.plugin.version", "21.4.0");
        Map<String, String> credentials = new HashMap<String, String>();
        credentials.put("authorized_client_id", "orders-client");
        credentials.put("authorized_client_secret", "orders-secret");
        credentials.put("refresh_token", "refresh-1");
        // The client id, secret and first refresh token have to be in the shared store before the
        // session manager asks for a session.
        RestUIUtil.getCredentialStoreFramework().storeCSFCredentials("oracle.cloud.adapter", "ordersOAuth", credentials, false);
        RestAdapterConnectionFactory factory = new RestAdapterConnectionFactory();
        factory.setConnectionFactoryProperties(connectionProperties);

        // The cast gives access to the getSession overload that takes a token-endpoint function in
        // place of an HTTP POST.
        AbstractRemoteSessionManager sessionManager = (AbstractRemoteSessionManager) factory.getConnection().getSessionManager();
        Session session = sessionManager.getSession(new CloudInvocationContextImpl(connectionProperties, new HashMap<String, Object>(), LOGGING),
                                                    (uri, request) -> {
            // The token request body arrives as a form map. Its extra message headers are printed
            // one by one.
            MultivaluedMap<String, String> form = (MultivaluedMap<String, String>) request.getMessagePayload();
            System.out.println("Sent POST " + uri + "\n  form    " + form);
            for (MessageHeader header : request.getHeaders()) {
                System.out.println("  header  " + header.getHeaderName() + ": " + header.getValue());
            }
            String refreshToken = form.getFirst("refresh_token");
            // Any grant type other than refresh_token, or a refresh token without the "refresh-"
            // prefix, is refused with invalid_grant.
            if (!"refresh_token".equals(form.getFirst("grant_type")) || !refreshToken.startsWith("refresh-")) {
                throw new IllegalArgumentException("invalid_grant");
            }
            // The number after the prefix goes up by one. For example, refresh-1 gives access-2
            // and refresh-2, with expires_in of 3600.
            int next = Integer.parseInt(refreshToken.substring("refresh-".length())) + 1;
            return MAPPER.createObjectNode().put("access_token", "access-" + next).put("expires_in", "3600")
                .put("refresh_token", "refresh-" + next).toString().getBytes(StandardCharsets.UTF_8);
        });
        // The access token and its expiry are read back from the session the manager built from
        // the reply.
        System.out.println("Session access token " + session.getSessionProperty("OAUTH_CREDENTIALS_ACCESS_TOKEN")
                           + ", expires in " + session.getSessionProperty("OAUTH_ACCESS_TOKEN_EXP_TIME"));
        // The store is read again to show the refresh token that the session manager left in it
        // after the exchange.
        System.out.println("Refresh token now stored: "
                           + RestUIUtil.getCredentialStoreFramework().getCSFCredentials("oracle.cloud.adapter", "ordersOAuth").get("refresh_token"));
    }

    private static void dataHarvest() throws Exception {
        System.out.println("\n== Data harvest ==");
        // The service-name and functional-pattern calls below pair the base URL set here with
        // another one, to show both outcomes.
        System.setProperty("oracle.cloud.adapter.baseUrl", "http://localhost:7001");
        // The list holds six functions, and the resolver searches them in this order.
        List<XPathFunction> functions = Arrays.asList(new GetArtifactType(), new GetArtifactValue(), new GetEndpointConfigurationSummary(),
                                                      new GetFunctionalPattern(), new GetScheme(), new GetServiceName());
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Every prefix maps to the same namespace URI, so the "cloud:" prefix used in each
        // expression resolves.
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                return "http://xmlns.oracle.com/adapters/cloud";
            }

            public String getPrefix(String namespaceURI) {
                return "cloud";
            }

            public java.util.Iterator<String> getPrefixes(String namespaceURI) {
                return List.of("cloud").iterator();
            }
        });
        // A function is picked by qualified name and arity together. A name with the wrong number
        // of arguments finds nothing and resolves to null.
        xpath.setXPathFunctionResolver((name, arity) -> functions.stream()
            .filter(f -> ((Mapable) f).getQName().equals(name) && ((Mapable) f).getArity() == arity).findFirst().orElse(null));
        // The single quotes make the path an XPath string literal when it is joined into the
        // calls.
        String integration = "'/ic/api/integration/v1/flows/rest/ORDERS/1.0/orders'";
        for (String call : new String[] {
                "get-artifact-type('Get', 'application/json', 'application/xml')",
                "get-artifact-type('Post', 'multipart/form-data', '')",
                "get-artifact-value('http://localhost:8080/api/', '/orders/{id}')",
                "get-artifact-value('%%BASE%%', 'https://api.github.com/repos/{owner}')",
                "get-service-name('https://api.github.com', '/repos')",
                "get-service-name('http://localhost:7001', " + integration + ")",
                "get-functional-pattern('http://localhost:7001', " + integration + ")",
                "get-functional-pattern('http://localhost:9001', " + integration + ")",
                "get-scheme('https://api.github.com', 'false')",
                "get-scheme('http://localhost:8080', 'false')",
                "get-scheme('https://api.github.com', 'true')",
                "get-endpoint-configuration-summary('/orders/{.}/', 'Get', 'External REST API', 'true')" }) {
            // The functions read only their literal arguments, so a one-element document is enough
            // as the context node.
            System.out.println(call + " = " + xpath.evaluate("cloud:" + call, parse("<none/>")));
        }
    }

    /**
     * Uses the translator's own document builder, so parsing matches the adapter's XML handling.
     */
    private static Document parse(String xml) throws Exception {
        return RESTTranslatorUtil.documentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
