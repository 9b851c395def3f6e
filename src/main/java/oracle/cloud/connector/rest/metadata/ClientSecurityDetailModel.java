/*
 * Holds the OAuth client details read from the credential store in mutable fields with no checks.
 * Each field starts null, and its getter returns whatever the last setter stored, so a missing
 * token shows up as null.
 */
package oracle.cloud.connector.rest.metadata;

/**
 * The OAuth client details read from the credential store: consumer id and secret, refresh token
 * and access token.
 */
public class ClientSecurityDetailModel {
    private String m_consumerId;
    private String m_consumerSecret;
    private String m_refreshToken;
    private String m_accessToken;

    public String getConsumerId() {
        return m_consumerId;
    }

    public void setConsumerId(String consumerId) {
        m_consumerId = consumerId;
    }

    public String getConsumerSecret() {
        return m_consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        m_consumerSecret = consumerSecret;
    }

    public String getRefreshToken() {
        return m_refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        m_refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return m_accessToken;
    }

    public void setAccessToken(String accessToken) {
        m_accessToken = accessToken;
    }
}
