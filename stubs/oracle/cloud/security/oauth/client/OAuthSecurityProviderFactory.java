// Stands in for the host's OAuthSecurityProviderFactory type.
package oracle.cloud.security.oauth.client;

public interface OAuthSecurityProviderFactory {
}
