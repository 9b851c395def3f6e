// Stands in for the host's default OAuthSecurityHandlerFactory.
package oracle.cloud.security.oauth.client;

public class DefaultSecurityHandlerFactory implements OAuthSecurityHandlerFactory {
}
