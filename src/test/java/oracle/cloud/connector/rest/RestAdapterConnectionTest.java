/*
 * Tests the connection factory and the runtime connection it hands out. They check that the
 * connector is found by class name, that each connection holds one message handler, that closing a
 * connection makes it invalid, and that the security policy picks the kind of session manager.
 * Each test builds its own factory from a fresh property map.
 */
package oracle.cloud.connector.rest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.connector.api.CloudConnector;
import oracle.cloud.connector.api.SessionManager;
import oracle.cloud.connector.impl.RESTSessionManager;
import oracle.cloud.security.oauth.client.DefaultSecurityHandlerFactory;
import oracle.cloud.security.oauth.client.DefaultSecurityProviderFactory;

import org.junit.jupiter.api.Test;

class RestAdapterConnectionTest {

    /**
     * Builds a new factory around the given map, which may be null, and casts the connection to
     * the runtime type to reach its handler list.
     */
    private static RestAdapterRuntimeConnection connection(Map<String, String> properties) throws Exception {
        RestAdapterConnectionFactory factory = new RestAdapterConnectionFactory();
        factory.setConnectionFactoryProperties(properties);
        return (RestAdapterRuntimeConnection) factory.getConnection();
    }

    /**
     * Only the securityPolicy key is set, so the policy value alone decides which session manager
     * comes back.
     */
    private static SessionManager sessionManagerFor(String policy) throws Exception {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("securityPolicy", policy);
        return connection(properties).getSessionManager();
    }

    @Test
    void connectorIsFoundByTheFactoryAndNamesItself() throws Exception {
        // The connector is loaded by the class name the factory reports, as a host would load it.
        CloudConnector connector = (CloudConnector) Class.forName(new RestAdapterConnectionFactory().getCloudConnectorClassName())
            .getConstructor().newInstance();
        RestCloudConnector rest = (RestCloudConnector) connector;
        assertEquals("Oracle Rest Service Adapter", rest.getCloudConnectorName());
        assertEquals("12.1.3.0.0", rest.getCloudConnectorVersion());
        assertEquals("Oracle", rest.getCloudConnectorVendor());
        assertEquals("Rest", rest.getCloudConnectorBackendName());
    }

    @Test
    void connectionHoldsOneHandlerAndIsInvalidAfterClose() throws Exception {
        RestAdapterConnectionFactory factory = new RestAdapterConnectionFactory();
        Map<String, String> properties = new HashMap<String, String>();
        factory.setConnectionFactoryProperties(properties);
        // The factory keeps the very map it was given, not a copy. The session-caching test
        // depends on this when it changes the map later.
        assertSame(properties, factory.getConnectionFactoryProperties());
        assertTrue(factory.getOAuthSecurityProviderFactory() instanceof DefaultSecurityProviderFactory);
        assertTrue(factory.getSecurityHandlerFactory() instanceof DefaultSecurityHandlerFactory);

        RestAdapterRuntimeConnection connection = (RestAdapterRuntimeConnection) factory.getConnection();
        // Every endpoint name gives the type REST.
        assertEquals("REST", connection.getEndpointType("anything"));
        assertEquals(1, connection.getMessageHandlers().size());
        assertTrue(connection.getMessageHandlers().get(0) instanceof RestAdapterMessageHandler);
        // The handler list is one object returned on every call, not rebuilt each time.
        assertSame(connection.getMessageHandlers(), connection.getMessageHandlers());
        assertTrue(connection.isValid());
        connection.close();
        assertFalse(connection.isValid());
    }

    @Test
    void sessionManagerFollowsThePolicy() throws Exception {
        // Both of these policies give the generic RESTSessionManager. Only the authorization-code
        // policy gives the adapter's own RestSessionManager.
        assertTrue(sessionManagerFor("ADVANCED_OAUTH") instanceof RESTSessionManager);
        assertTrue(sessionManagerFor("TEMPLATED_API_KEY") instanceof RESTSessionManager);
        assertTrue(sessionManagerFor("OAUTH_AUTHORIZATION_CODE_CREDENTIALS") instanceof RestSessionManager);
        // A policy without a session, and a null property map, both give no session manager.
        assertNull(sessionManagerFor("BASIC_AUTH"));
        assertNull(connection(null).getSessionManager());
    }

    @Test
    void oneSessionManagerIsCachedPerConnection() throws Exception {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("securityPolicy", "OAUTH_AUTHORIZATION_CODE_CREDENTIALS");
        RestAdapterRuntimeConnection connection = connection(properties);
        SessionManager first = connection.getSessionManager();
        // Repeated calls on one connection return the same cached manager.
        assertSame(first, connection.getSessionManager());
        // The factory's properties are read again, but the cached manager is kept.
        properties.put("securityPolicy", "ADVANCED_OAUTH");
        assertSame(first, connection.getSessionManager());
        // A new connection reads the changed policy and builds a different manager.
        assertNotSame(first, connection(properties).getSessionManager());
    }
}
