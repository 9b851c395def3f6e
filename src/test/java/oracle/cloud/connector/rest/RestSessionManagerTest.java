/*
 * Tests the REST session manager's OAuth refresh-token exchange without a network. Each refresh
 * stores client credentials in the credential store under a new key and builds a connection
 * factory from the connection map. It then calls getSession with a lambda sender that captures the
 * target URI and the request and returns a canned token reply. Tests inspect the captured form,
 * the Authorization header, the session properties and the refresh token written back to the
 * store. Cluster front-end and admin-server system properties shape the OAuth redirect URL and are
 * cleared after every test.
 */
package oracle.cloud.connector.rest;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.MessageHeader;
import oracle.cloud.connector.api.Session;
import oracle.cloud.connector.impl.CloudInvocationContextImpl;
import oracle.cloud.connector.impl.rest.RESTUtil;
import oracle.cloud.connector.rest.util.RestUtil;
import oracle.tip.tools.adapters.cloud.rest.util.RestUIUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RestSessionManagerTest {
    /**
     * Every system property these tests set or may set. System properties are JVM-wide, so
     * clearServer removes all of them to keep one test's values out of the next.
     */
    private static final String[] SERVER_PROPERTIES = { "weblogic.cluster.frontendHost", "weblogic.cluster.frontendHTTPSPort",
        "weblogic.cluster.frontendHTTPPort", "oracle.jrf.adminServer.name", "oracle.jrf.adminServer.host",
        "oracle.jrf.adminServer.sslPort", "oracle.jrf.adminServer.httpPort" };

    private final Map<String, String> connection = new HashMap<String, String>();
    private final Map<String, String> credentials = new HashMap<String, String>();
    private String sentTo;
    private CloudMessage sent;
    private CloudInvocationContextImpl context;

    @BeforeEach
    void setUp() {
        // Defaults: plugin version 21.4.0 sends redirect_uri and the client id and secret in the
        // form. The 22.1.0 test shows the redirect being dropped.
        connection.put("securityPolicy", "OAUTH_AUTHORIZATION_CODE_CREDENTIALS");
        connection.put("oauth.access.token.uri", "http://localhost:8080/oauth2/token");
        connection.put("cloud.adapter.plugin.version", "21.4.0");
        credentials.put("authorized_client_id", "client");
        credentials.put("authorized_client_secret", "secret");
        credentials.put("refresh_token", "refresh-1");
        System.setProperty("weblogic.cluster.frontendHost", "localhost");
        System.setProperty("weblogic.cluster.frontendHTTPSPort", "7002");
    }

    @AfterEach
    void clearServer() {
        for (String property : SERVER_PROPERTIES) {
            System.clearProperty(property);
        }
    }

    /** Stores the credentials under a key of this test's own and refreshes with the given reply. */
    private Session refresh(String reply) throws Exception {
        // nanoTime makes a fresh key on every call, even several in one test. That way
        // storedRefreshToken and the manager never see a token written by an earlier refresh.
        String csfKey = "key-" + System.nanoTime();
        connection.put("csfkey", csfKey);
        // The credentials are stored before the factory is built, so the manager reads them from
        // the store and not from this map. Changes made to the map later only count after the next
        // refresh call.
        RestUIUtil.getCredentialStoreFramework().storeCSFCredentials("oracle.cloud.adapter", csfKey, credentials, false);
        RestAdapterConnectionFactory factory = new RestAdapterConnectionFactory();
        factory.setConnectionFactoryProperties(connection);
        RestSessionManager manager = (RestSessionManager) factory.getConnection().getSessionManager();
        context = new CloudInvocationContextImpl(connection, new HashMap<String, Object>(),
            new CloudAdapterLoggingService(CloudAdapterLoggingService.Level.ERROR));
        // Set to GET beforehand: the sender asserts POST during the exchange, and the first test
        // checks that GET is restored afterward.
        context.setContextObject("targetOperation", "GET");
        // The returned bytes stand for the token endpoint's response body. The captured uri and
        // request are what the assertions inspect.
        return manager.getSession(context, (uri, request) -> {
            assertEquals("POST", context.getContextObject("targetOperation"));
            sentTo = uri;
            sent = request;
            return reply.getBytes(StandardCharsets.UTF_8);
        });
    }

    private String storedRefreshToken() {
        return RestUIUtil.getCredentialStoreFramework().getCSFCredentials("oracle.cloud.adapter", connection.get("csfkey")).get("refresh_token");
    }

    @SuppressWarnings("unchecked")
    private MultivaluedMap<String, String> form() {
        return (MultivaluedMap<String, String>) sent.getMessagePayload();
    }

    /**
     * Returns null when the request carries no Authorization header, which is how tests tell form
     * credentials from header credentials.
     */
    private String authorization() {
        MessageHeader header = RESTUtil.getMessageHeader(sent, "Authorization");
        return header == null ? null : (String) header.getValue();
    }

    @Test
    void refreshGivesASessionAndStoresTheNewRefreshToken() throws Exception {
        // A full reply fills three session properties. expires_in stays the string "3600", and the
        // new refresh token refresh-2 replaces refresh-1 in the store.
        RestSession session = (RestSession) refresh("{\"access_token\":\"access-2\",\"expires_in\":\"3600\",\"refresh_token\":\"refresh-2\"}");
        assertEquals("http://localhost:8080/oauth2/token", sentTo);
        assertEquals("refresh_token", form().getFirst("grant_type"));
        assertEquals("refresh-1", form().getFirst("refresh_token"));
        assertEquals("client", form().getFirst("client_id"));
        assertEquals("secret", form().getFirst("client_secret"));
        assertEquals("https://localhost:7002/icsapis/agent/oauth/callback", form().getFirst("redirect_uri"));
        // Under the 21.x default the client credentials travel in the form, so no Basic header is
        // added.
        assertNull(authorization());
        assertEquals("access-2", session.getSessionProperty("OAUTH_CREDENTIALS_ACCESS_TOKEN"));
        assertEquals("3600", session.getSessionProperty("OAUTH_ACCESS_TOKEN_EXP_TIME"));
        assertEquals("refresh-2", session.getSessionProperty("OAUTH_CREDENTIALS_REFRESH_TOKEN"));
        assertNotNull(session.getRestSessionManager());
        assertEquals("refresh-2", storedRefreshToken());
        assertEquals("GET", context.getContextObject("targetOperation"));
    }

    @Test
    void echosignRefreshesAtItsRefreshUri() throws Exception {
        // A token URI ending in /echosign/oauth/token makes the refresh go to the sibling
        // /echosign/oauth/refresh path instead.
        connection.put("oauth.access.token.uri", "http://localhost:8080/echosign/oauth/token");
        refresh("{\"access_token\":\"a\",\"expires_in\":\"1\"}");
        assertEquals("http://localhost:8080/echosign/oauth/refresh", sentTo);
    }

    @Test
    void pluginVersion22SendsNoRedirectAndHeaderOnlyCredentials() throws Exception {
        // Version 22.1.0 omits redirect_uri but still puts the client id in the form, unless the
        // stored credentials ask for header authentication.
        connection.put("cloud.adapter.plugin.version", "22.1.0");
        refresh("{\"access_token\":\"a\",\"expires_in\":\"1\"}");
        assertNull(form().get("redirect_uri"));
        assertEquals("client", form().getFirst("client_id"));
        assertNull(authorization());

        // With client_credentials_as_header, the id and secret move into a Basic Authorization
        // header and drop out of the form.
        credentials.put("clientAuthentication", "client_credentials_as_header");
        refresh("{\"access_token\":\"a\",\"expires_in\":\"1\"}");
        assertEquals("Basic Y2xpZW50OnNlY3JldA==", authorization());
        assertNull(form().get("client_id"));
        assertNull(form().get("client_secret"));
        assertNull(form().get("redirect_uri"));
    }

    @Test
    void idcsHostGetsScopeAndBasicHeaderButNotIdcsElsewhere() throws Exception {
        // A token host beginning with idcs- gets the scope parameter and a Basic header, with no
        // client_id or redirect_uri in the form. The second case shows that "idcs" in the path of
        // another host does not trigger this.
        connection.put("oauth.scope", "urn:opc:resource:all");
        connection.put("oauth.access.token.uri", "https://idcs-1234.localhost/oauth2/v1/token");
        refresh("{\"access_token\":\"a\",\"expires_in\":\"1\"}");
        assertEquals("urn:opc:resource:all", form().getFirst("scope"));
        assertEquals("Basic Y2xpZW50OnNlY3JldA==", authorization());
        assertNull(form().get("client_id"));
        assertNull(form().get("redirect_uri"));

        connection.put("oauth.access.token.uri", "http://localhost:8080/idcs-proxy/token");
        refresh("{\"access_token\":\"a\",\"expires_in\":\"1\"}");
        assertNull(form().get("scope"));
        assertNull(authorization());
        assertEquals("client", form().getFirst("client_id"));
    }

    @Test
    void replyWithoutAccessTokenFailsAndWithoutRefreshTokenKeepsTheStoredOne() throws Exception {
        // A reply without access_token raises CloudInvocationException. A reply without
        // refresh_token leaves the session property null and keeps refresh-1 in the store, which
        // this second call stored under its own new key.
        assertThrows(CloudInvocationException.class, () -> refresh("{\"error\":\"invalid_grant\"}"));
        Session session = refresh("{\"access_token\":\"a\",\"expires_in\":\"1\"}");
        assertNull(session.getSessionProperty("OAUTH_CREDENTIALS_REFRESH_TOKEN"));
        assertEquals("refresh-1", storedRefreshToken());
    }

    @Test
    void redirectUrlFromClusterPortsOrTheAdminServer() throws Exception {
        // Redirect rules seen here: cluster host plus HTTPS port gives https, and HTTP port alone
        // gives http. Without a cluster host it throws until the admin server's name, host and a
        // port are set. When both admin ports are set, the SSL port wins.
        assertEquals("https://localhost:7002/icsapis/agent/oauth/callback", RestUtil.getRedirectURL());
        System.clearProperty("weblogic.cluster.frontendHTTPSPort");
        System.setProperty("weblogic.cluster.frontendHTTPPort", "7001");
        assertEquals("http://localhost:7001/icsapis/agent/oauth/callback", RestUtil.getRedirectURL());

        System.clearProperty("weblogic.cluster.frontendHost");
        assertThrows(Exception.class, RestUtil::getRedirectURL);
        System.setProperty("oracle.jrf.adminServer.name", "AdminServer");
        System.setProperty("oracle.jrf.adminServer.host", "localhost");
        System.setProperty("oracle.jrf.adminServer.httpPort", "7001");
        assertEquals("http://localhost:7001/icsapis/agent/oauth/callback", RestUtil.getRedirectURL());
        System.setProperty("oracle.jrf.adminServer.sslPort", "7002");
        assertEquals("https://localhost:7002/icsapis/agent/oauth/callback", RestUtil.getRedirectURL());
    }
}
