// Stands in for the host's type of a source of OAuthSecurityHandlerFactory.
package oracle.cloud.security.oauth.client;

public interface AbstractSecurityHandlerFactory {
    OAuthSecurityHandlerFactory getSecurityHandlerFactory();
}
