// Stands in for the host's type of a source of OAuthSecurityProviderFactory.
package oracle.cloud.security.oauth.client;

public interface AbstractSecurityProviderFactory {
    OAuthSecurityProviderFactory getOAuthSecurityProviderFactory();
}
