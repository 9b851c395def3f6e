// Stands in for the host's OAuthSecurityHandlerFactory type.
package oracle.cloud.security.oauth.client;

public interface OAuthSecurityHandlerFactory {
}
