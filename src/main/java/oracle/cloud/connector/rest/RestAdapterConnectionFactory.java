/*
 * Acts as the connection factory for the REST adapter. It keeps the property map it is given and
 * creates a new runtime connection around itself on each request. It also names the connector
 * class and supplies new default OAuth provider and handler factories.
 */
package oracle.cloud.connector.rest;

import java.util.Map;

import oracle.cloud.connector.api.CloudApplicationConnection;
import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudConnectorException;
import oracle.cloud.security.oauth.client.AbstractSecurityHandlerFactory;
import oracle.cloud.security.oauth.client.AbstractSecurityProviderFactory;
import oracle.cloud.security.oauth.client.DefaultSecurityHandlerFactory;
import oracle.cloud.security.oauth.client.DefaultSecurityProviderFactory;
import oracle.cloud.security.oauth.client.OAuthSecurityHandlerFactory;
import oracle.cloud.security.oauth.client.OAuthSecurityProviderFactory;

public class RestAdapterConnectionFactory implements CloudApplicationConnectionFactory,
		AbstractSecurityProviderFactory, AbstractSecurityHandlerFactory {

	/**
	 * Stays null until setConnectionFactoryProperties runs. The caller's map is kept by reference,
	 * so later changes the caller makes to that map show through the getter.
	 */
	private Map<String, String> m_connectionProperties = null;

	/**
	 * {@inheritDoc}
	 */
	public void setConnectionFactoryProperties(
			Map<String, String> properties) {
		m_connectionProperties = properties;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getConnectionFactoryProperties() {
		return m_connectionProperties;
	}

	/**
	 * {@inheritDoc}
	 */
	public CloudApplicationConnection getConnection()
			throws CloudConnectorException {
		// Each call returns a fresh connection built around this factory, which still holds
		// whatever property map, possibly null, was set before the call.
		return new RestAdapterRuntimeConnection(this);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see oracle.cloud.connector.api.CloudApplicationConnectionFactory#getCloudConnectorClassName()
	 */
	public String getCloudConnectorClassName() {		
		return RestCloudConnector.class.getName();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see oracle.cloud.security.oauth.client.AbstractSecurityProviderFactory#getOAuthSecurityProviderFactory()
	 */
	public OAuthSecurityProviderFactory getOAuthSecurityProviderFactory() {
		// Returns a new default instance on every call; nothing is cached between calls.
		return new DefaultSecurityProviderFactory();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see oracle.cloud.security.oauth.client.AbstractSecurityHandlerFactory#getSecurityHandlerFactory()
	 */
	public OAuthSecurityHandlerFactory getSecurityHandlerFactory() {
		return new DefaultSecurityHandlerFactory();
	}

}
