// Stands in for the host's default OAuthSecurityProviderFactory.
package oracle.cloud.security.oauth.client;

public class DefaultSecurityProviderFactory implements OAuthSecurityProviderFactory {
}
