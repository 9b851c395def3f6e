/*
 * Tests the six XPath extension functions used for data harvesting, both through direct evaluate
 * calls and through a JAXP XPath whose resolver picks functions by QName and arity from Mapable.
 * The direct calls cover cases an XPath expression cannot express, such as null or numeric
 * arguments. The functional-pattern results depend on the oracle.cloud.adapter.baseUrl and
 * TEST_MODE system properties, which are cleared after every test.
 */
package oracle.cloud.rest.dataHarvest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import oracle.cloud.adapter.dataHarvest.Mapable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DataHarvestFunctionsTest {
    /**
     * An integration flow endpoint path, recognised by both the service-name and
     * functional-pattern functions.
     */
    private static final String INTEGRATION = "/ic/api/integration/v1/flows/rest/ORDERS/1.0/orders";
    /**
     * One instance of each function, shared by the resolver in the XPath test and by the arity
     * test.
     */
    private static final List<XPathFunction> FUNCTIONS = Arrays.asList(new GetArtifactType(), new GetArtifactValue(),
        new GetEndpointConfigurationSummary(), new GetFunctionalPattern(), new GetScheme(), new GetServiceName());

    @AfterEach
    void clearProperties() {
        System.clearProperty("oracle.cloud.adapter.baseUrl");
        System.clearProperty("TEST_MODE");
    }

    /**
     * Passes the arguments as a list, the same shape XPath uses, but allows nulls and non-string
     * values.
     */
    private static Object call(XPathFunction function, Object... args) throws XPathFunctionException {
        return function.evaluate(Arrays.asList(args));
    }

    @Test
    void functionsAreFoundByNameAndArityAndEvaluatedThroughXPath() throws Exception {
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Every prefix maps to the adapter namespace, so c: produces QNames that match the
        // functions' own QNames in the resolver.
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                return "http://xmlns.oracle.com/adapters/cloud";
            }

            public String getPrefix(String namespaceURI) {
                return "c";
            }

            public Iterator<String> getPrefixes(String namespaceURI) {
                return Collections.singletonList("c").iterator();
            }
        });
        // The resolver returns null when no function matches the name and arity, leaving JAXP to
        // reject the expression.
        xpath.setXPathFunctionResolver((name, arity) -> FUNCTIONS.stream()
            .filter(f -> ((Mapable) f).getQName().equals(name) && ((Mapable) f).getArity() == arity).findFirst().orElse(null));
        // These functions do not use the context node, so an empty document is enough to evaluate
        // against.
        Object none = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        assertEquals("JSON", xpath.evaluate("c:get-artifact-type('Post', 'application/json', '')", none));
        // Worked case: the connection path /api is put in front of /orders/{id}, and the template
        // collapses to {.}, giving /api/orders/{.}/.
        assertEquals("/api/orders/{.}/", xpath.evaluate("c:get-artifact-value('http://localhost:8080/api', '/orders/{id}')", none));
        assertEquals("Trigger Orders: Post /orders", xpath.evaluate("c:get-endpoint-configuration-summary('/orders', 'Post', 'Orders', 'false')", none));
        assertEquals("REAL_TIME", xpath.evaluate("c:get-functional-pattern('http://localhost:8080', '/orders')", none));
        assertEquals("NO_TLS", xpath.evaluate("c:get-scheme('http://localhost:8080', 'false')", none));
        assertEquals("GitHub REST API", xpath.evaluate("c:get-service-name('https://api.github.com', '/repos')", none));
    }

    @Test
    void tooFewArgumentsAreRefused() {
        for (XPathFunction function : FUNCTIONS) {
            // All six functions refuse a single argument with XPathFunctionException.
            assertThrows(XPathFunctionException.class, () -> call(function, "only"));
        }
    }

    @Test
    void artifactTypeFollowsTheVerbsMediaType() throws Exception {
        GetArtifactType type = new GetArtifactType();
        // For GET the third argument's media type decides, so text/xml gives XML. For other verbs
        // the second decides, and application/json+xml gives JSON. A null verb uses the second,
        // multipart gives MULTIPART, octet-stream gives RAW, and a blank type comes back
        // unchanged.
        assertEquals("XML", call(type, "GET", "application/json", "text/xml"));
        assertEquals("JSON", call(type, "Post", "application/json+xml", "text/xml"));
        assertEquals("MULTIPART", call(type, null, "multipart/form-data", null));
        assertEquals("RAW", call(type, "Put", "application/octet-stream", null));
        assertEquals(" ", call(type, "Put", " ", null));
    }

    @Test
    void artifactValueCollapsesTemplatesUnderTheConnectionPath() throws Exception {
        GetArtifactValue value = new GetArtifactValue();
        // An absolute resource URL keeps its own path, with the host dropped and the template
        // untouched. %%BASE%% adds no path, and /items/{id} becomes /items/{.}/. A trailing slash
        // on the connection gives /api/items/. A non-string resource gives "".
        assertEquals("/v1/items/{id}", call(value, "http://localhost:8080/api", "https://api.example.com/v1/items/{id}"));
        assertEquals("/items/{.}/", call(value, "%%BASE%%", "/items/{id}"));
        assertEquals("/api/items/", call(value, "http://localhost:8080/api/", "/items"));
        assertEquals("/", call(value, "", "/"));
        assertEquals("", call(value, "http://localhost:8080", 42));
    }

    @Test
    void summaryCallsOutboundAndTriggersInbound() throws Exception {
        GetEndpointConfigurationSummary summary = new GetEndpointConfigurationSummary();
        // A fourth argument of "TRUE", in any case, gives Call; null gives Trigger. The text is
        // "<Call|Trigger> <name>: <verb> <path>".
        assertEquals("Call Orders: Get /orders", call(summary, "/orders", "Get", "Orders", "TRUE"));
        assertEquals("Trigger Orders: Get /orders", call(summary, "/orders", "Get", "Orders", null));
    }

    @Test
    void schemePrefersTwoWaySslThenTheUrlScheme() throws Exception {
        GetScheme scheme = new GetScheme();
        // A true two-way flag gives 2_WAY_SSL even over http. Otherwise https gives 1_WAY_SSL,
        // http gives NO_TLS, and any other scheme gives "".
        assertEquals("2_WAY_SSL", call(scheme, "http://localhost", "True"));
        assertEquals("1_WAY_SSL", call(scheme, "https://localhost", "false"));
        assertEquals("NO_TLS", call(scheme, "http://localhost", null));
        assertEquals("", call(scheme, "ftp://localhost", "false"));
    }

    @Test
    void serviceNameByAuthorityByPatternOrDefault() throws Exception {
        GetServiceName name = new GetServiceName();
        // Known hosts match with the port ignored. With %%BASE%% the absolute resource URL
        // decides, OIC paths are recognised by pattern, and everything else, including a
        // non-string connection, is External REST API.
        assertEquals("Microsoft Graph API", call(name, "https://graph.microsoft.com:443", "/v1.0/me"));
        assertEquals("GitHub REST API", call(name, "%%BASE%%", "https://api.github.com/users"));
        assertEquals("OIC REST Integration", call(name, "https://localhost:7002", INTEGRATION));
        assertEquals("OIC Monitoring API", call(name, "https://localhost:7002", "/ic/api/integration/v1/monitoring/instances/{id}"));
        assertEquals("External REST API", call(name, "https://localhost:7002", "/orders"));
        assertEquals("External REST API", call(name, 1, "/orders"));
    }

    @Test
    void functionalPatternIsLocalOnlyForThisHostsIntegrations() throws Exception {
        GetFunctionalPattern pattern = new GetFunctionalPattern();
        // LOCAL_INVOCATION needs the connection to match this base URL, ignoring case, and an
        // integration path. A different port or a non-integration path gives REAL_TIME. With
        // %%BASE%% and an absolute integration URL, even port 9002 counts as local.
        System.setProperty("oracle.cloud.adapter.baseUrl", "https://localhost:7002");
        assertEquals("LOCAL_INVOCATION", call(pattern, "https://LOCALHOST:7002", INTEGRATION));
        assertEquals("REAL_TIME", call(pattern, "https://localhost:9002", INTEGRATION));
        assertEquals("REAL_TIME", call(pattern, "https://localhost:7002", "/orders"));
        assertEquals("LOCAL_INVOCATION", call(pattern, "%%BASE%%", "https://localhost:9002" + INTEGRATION));
        // TEST_MODE is set last because it makes port 9002 local too, which would hide the earlier
        // REAL_TIME cases.
        System.setProperty("TEST_MODE", "true");
        assertEquals("LOCAL_INVOCATION", call(pattern, "https://localhost:9002", INTEGRATION));
    }
}
