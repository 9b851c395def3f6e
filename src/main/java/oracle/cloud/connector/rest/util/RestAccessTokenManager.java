/*
 * Keeps client secrets by client id and client security detail models in static maps shared by
 * every instance, and builds the form fields of an OAuth refresh-token request. Credentials are
 * read from the credential store by the connection's "csfkey" property and copied into a
 * ClientSecurityDetailModel. That model then supplies the refresh token, client id and secret for
 * the refresh payload.
 */
package oracle.cloud.connector.rest.util;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.rest.metadata.ClientSecurityDetailModel;
import oracle.tip.tools.adapters.cloud.rest.util.RestUIUtil;

public class RestAccessTokenManager {
    /**
     * Created by the first getInstance call and returned unchanged to every later caller.
     */
    private static RestAccessTokenManager restAccessTokenManager;
    private static Map<String,String> clientIDSecretMap = new HashMap<String, String>();
    private static Map<String, ClientSecurityDetailModel> clientSecurityDetailModelMap =
        new HashMap<String, ClientSecurityDetailModel>();

    /**
     * Each call holds the class lock while it checks the field, so only the first caller creates
     * the instance.
     */
    public static RestAccessTokenManager getInstance() {
        synchronized (RestAccessTokenManager.class) {
            if (restAccessTokenManager == null) {
                synchronized (RestAccessTokenManager.class) {
                    restAccessTokenManager = new RestAccessTokenManager();
                    return restAccessTokenManager;
                }
            } else {
                return restAccessTokenManager;
            }
        }
    }

    /**
     * A second call with the same id replaces the earlier secret.
     */
    public void updateClientIDSecretMap(String id ,String secret){
        synchronized(this){
            clientIDSecretMap.put(id, secret);
        }
    }

    /**
     * Returns null when no secret was stored for the id.
     */
    public String getClientSecret(String id){
        synchronized(this){
            return clientIDSecretMap.get(id);
        }
    }

    /**
     * Maps the credential-store key names onto the model's consumer id, consumer secret, refresh
     * token and access token.
     */
    public ClientSecurityDetailModel loadClientSecurityDetail(Map<String, String> credentials) throws Exception {          
        ClientSecurityDetailModel csdm = new ClientSecurityDetailModel();
        csdm.setConsumerId(credentials.get("authorized_client_id"));
        csdm.setConsumerSecret(credentials.get("authorized_client_secret"));
        csdm.setRefreshToken(credentials.get("refresh_token"));
        csdm.setAccessToken(credentials.get("access_token"));       
        return csdm;        
    }
    
    public Map<String,String> getCrendentialsFromCSF(Map<String, String> connectionProperties) throws Exception {
        // The store lookup uses the map name that RestAdapterConstants.CREDENTIAL_MAP also holds.
        String csfKey = connectionProperties.get("csfkey");
        Map<String, String> credentials =
                      RestUIUtil.getCredentialStoreFramework().getCSFCredentials("oracle.cloud.adapter", csfKey);

        return credentials;
    }

    /**
     * If the redirect URL can't be read, the error is logged at debug level and rethrown as
     * CloudInvocationException, so no partial payload is returned.
     */
    public MultivaluedMap<String, String> getPayloadforRefreshToken(final ClientSecurityDetailModel clientSecurityDetailModel) throws CloudInvocationException {
        MultivaluedMap values = new MultivaluedHashMap();
        values.add("refresh_token", clientSecurityDetailModel.getRefreshToken());
        values.add("client_id", clientSecurityDetailModel.getConsumerId());
        values.add("client_secret", clientSecurityDetailModel.getConsumerSecret());

        try {
            String redirectURL = RestUtil.getRedirectURL();
            values.add("redirect_uri", redirectURL);
        } catch (Exception e) {
            RestUtil.logDebug("[RestAccessTokenManager] getPayloadforRefreshToken." + e);
            throw new CloudInvocationException(e);
        }

        values.add("grant_type", "refresh_token");

        return values;
    }

    /**
     * Returns the static map itself, so entries one caller adds are seen by every other caller.
     */
    public Map<String, ClientSecurityDetailModel> getClientSecurityDetailMap() {       
        return clientSecurityDetailModelMap;
    }
}
