/*
 * Obtains OAuth access tokens for REST connections by building a token request and turning the
 * response into a session. getSessionRequestMessage reads the token URI and client credentials,
 * saves the caller's targetOperation, switches the context to a POST on the token path, and
 * assembles a form payload with an optional Basic Authorization header. createSessionInstance
 * parses the JSON response, restores the saved operation, builds a RestSession and writes any new
 * refresh token back to the credential store. Both methods share the context and originalOperation
 * fields, so the request must be built on the same instance before its response is processed.
 */
package oracle.cloud.connector.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.xml.bind.DatatypeConverter;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageFactory;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.api.Session;
import oracle.cloud.connector.impl.AbstractRemoteSessionManager;
import oracle.cloud.connector.impl.HTTPHeaderBuilder;
import oracle.cloud.connector.impl.RESTCloudMessage;
import oracle.cloud.connector.rest.metadata.ClientSecurityDetailModel;
import oracle.cloud.connector.rest.util.RestAccessTokenManager;
import oracle.cloud.security.oauth.client.util.OAuthUtil;
import oracle.tip.tools.adapters.cloud.rest.util.RestUIUtil;

public class RestSessionManager extends AbstractRemoteSessionManager {
   private String invocationPath = null;
    private Object originalOperation = null;
    private String baseURL = null;
    private CloudInvocationContext context = null;

    protected CloudMessage getSessionRequestMessage() throws CloudInvocationException {
        context = getContext();
        // The token endpoint must be set in the connection properties, because the next line
        // dereferences it.
        invocationPath = (String) getContext().getCloudConnectionProperties().get("oauth.access.token.uri");
        //for echosign the refresh URI differs from the access token URI
        if (invocationPath.contains("echosign")) {
            // String.replace swaps every occurrence, so a URI ending in /oauth/token ends in
            // /oauth/refresh, and any other "token" in the URI is replaced as well.
            invocationPath = invocationPath.replace("token", "refresh");
        }
        
        
        
        RestAccessTokenManager rtm = RestAccessTokenManager.getInstance();
        ClientSecurityDetailModel clientSecurityDetailModel = null;
        boolean isHeaderOnly = false;
        Map<String,String> connectionProps = context.getCloudConnectionProperties();
        try {
            Map<String, String> credentialsMap = rtm.getCrendentialsFromCSF(connectionProps);
            clientSecurityDetailModel = rtm.loadClientSecurityDetail(credentialsMap);
            // Credentials move to a header only when the stored clientAuthentication value is
            // exactly client_credentials_as_header; with any other value or none, this flag stays
            // false.
            if (credentialsMap.get("clientAuthentication") != null && credentialsMap.get("clientAuthentication").equals("client_credentials_as_header")) {
                isHeaderOnly = true;
            }
        } catch (Exception exp) {
            // Any failure while reading or parsing the stored credentials surfaces as a
            // CloudInvocationException wrapping the cause.
            throw new CloudInvocationException(exp);
        }
        context.setContextObject("operationPath", invocationPath);
        // The caller's operation is saved so createSessionInstance can restore it after the token
        // call, which is sent as a POST.
        originalOperation = context.getContextObject("targetOperation");
        context.setContextObject("targetOperation", "POST");
        CloudMessage message = CloudMessageFactory.newInstance().createCloudMessage(MessageType.JSON);
        MultivaluedMap<String, String> payloadMap = rtm.getPayloadforRefreshToken(clientSecurityDetailModel);
        
        //applies only to gen3 adapters (plugin version 22 and later)
        int gen3AdapterVersion = 22;
        // The version is the plugin version's major part: 22.1 gives 22 and takes this branch,
        // while 21.4 gives 21 and skips it.
        int adapterVersion = getEndpointVersion(connectionProps);
        if (adapterVersion >= gen3AdapterVersion)
        {
            if(isHeaderOnly)
            {
              // Only the first value of each form field is used. Both fields are then removed, so
              // the secret travels only in the header.
              String clientId = payloadMap.get("client_id").get(0);
              String clientSecret = payloadMap.get("client_secret").get(0);
              HTTPHeaderBuilder headerBuilder = new HTTPHeaderBuilder();
              headerBuilder.setName("Authorization");
              String authHeaderValue = OAuthUtil.getHttpBasicAuthenticationHeader(clientId, clientSecret);
              headerBuilder.addValue(authHeaderValue);
              message.addMessageHeader(headerBuilder.build());
              payloadMap.remove("client_secret");
              payloadMap.remove("client_id");
            }
            // For version 22 and later, the redirect URI is dropped whether or not the header is
            // used.
            payloadMap.remove("redirect_uri");
        }
        
        //IDCS hosts take the client credentials as a Basic Authorization header and need the scope
        if (invocationPath.contains("idcs-"))
        {
            URL url = null;
            try
            {
              url = new URL(invocationPath);
            }
            catch (Exception e)
            {
              throw new CloudInvocationException(e);
            }
            // The substring test on the whole URI only filters. The form, scope and header changes
            // apply only when the parsed host itself starts with idcs-.
            if ((url != null) && (url.getHost().startsWith("idcs-")))
            {
              payloadMap.remove("redirect_uri");
              payloadMap.remove("client_id");
              payloadMap.remove("client_secret");
              payloadMap.add("scope", (String)getContext().getCloudConnectionProperties().get("oauth.scope"));
              
              HTTPHeaderBuilder headerBuilder = new HTTPHeaderBuilder();
              
              headerBuilder.setName("Authorization");
              String authString = clientSecurityDetailModel.getConsumerId() + ":" +
                      clientSecurityDetailModel.getConsumerSecret();
            // getBytes uses the platform default charset. For id abc and secret xyz, the value is
            // Basic followed by the Base64 of abc:xyz.
            String authHeaderValue = "Basic " + DatatypeConverter.printBase64Binary(authString.getBytes());
              headerBuilder.addValue(authHeaderValue);
              message.addMessageHeader(headerBuilder.build());
            }
          }

        // The form fields become the payload under a JSON message type, and the result is wrapped
        // as a RESTCloudMessage for sending.
        message.setMessagePayload(payloadMap);
        message.setPayloadMessageType(MessageType.JSON);
        return new RESTCloudMessage(message);
    } 
    
    /**
     * Returns the integer before the first dot of cloud.adapter.plugin.version: 23.2.0 gives 23, a
     * value with no dot gives -1, and a non-numeric major part throws NumberFormatException.
     */
    private int getEndpointVersion(Map<String,String> connectionProps) 
    {
        String restPluginVersion = connectionProps.get("cloud.adapter.plugin.version");
        int adapterVersion = -1; 
        int versionIdx = restPluginVersion.indexOf(".");
        String adapterVersionStr = null;
        if(versionIdx >= 0)
        {
            adapterVersionStr = restPluginVersion.substring(0, versionIdx);
        }
        if (adapterVersionStr!= null){
            adapterVersion = Integer.parseInt(adapterVersionStr);
        }
        
        return adapterVersion;
    }
    
    protected Session createSessionInstance(CloudMessage sessionResponse) throws CloudInvocationException {
        // Only a byte[] payload is accepted; any other payload type fails before the token is
        // parsed.
        if (!(sessionResponse.getMessagePayload() instanceof byte[]) )
            throw new CloudInvocationException("RestSessionManager expects byte[] as message payload type.");
        
        byte[] responseMessage = (byte[])sessionResponse.getMessagePayload();
        Map<String,String> valMap = getAccessToken(responseMessage);
        
        //reset context object for next operation
        context.setContextObject("targetOperation", originalOperation);
        // The session id is the decimal hashCode of "RestSession" followed by the token, so equal
        // tokens always give equal ids.
        String sessionId ="" +  ("RestSession" + valMap.get("OAUTH_CREDENTIALS_ACCESS_TOKEN")).hashCode();

        RestSession restSession = new RestSession(sessionId);
        restSession.setRestSessionManager(this);
        restSession.setSessionProperty("OAUTH_CREDENTIALS_ACCESS_TOKEN", valMap.get("OAUTH_CREDENTIALS_ACCESS_TOKEN"));
        restSession.setSessionProperty("OAUTH_ACCESS_TOKEN_EXP_TIME", valMap.get("OAUTH_ACCESS_TOKEN_EXP_TIME"));
        
        // The body is parsed a second time here. A refresh token, when present, is kept on the
        // session and written to the credential store, and a store failure fails the whole session
        // creation.
        String refreshToken = getRefreshToken(responseMessage);
        if (refreshToken != null) {
            restSession.setSessionProperty("OAUTH_CREDENTIALS_REFRESH_TOKEN", refreshToken);
            try {
                storeRefreshTokenInCSF(refreshToken);
            } catch (Exception exp) {
                throw new CloudInvocationException(exp);
            }
        }

        return restSession;
    }

    public boolean isGlobal() {
        return true;
    }
    
    /**
     * Jackson returns null for a missing field, so a response without access_token or expires_in
     * ends in a CloudInvocationException. expires_in is kept as text, so 3600 becomes "3600".
     */
    private Map<String,String> getAccessToken(byte[] response) throws CloudInvocationException {
        Map<String,String> valMap = new HashMap<String,String>(2);
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(response);
            valMap.put("OAUTH_CREDENTIALS_ACCESS_TOKEN", node.get("access_token").asText());
            valMap.put("OAUTH_ACCESS_TOKEN_EXP_TIME", node.get("expires_in").asText());
            
            return valMap;
            
        } catch (Exception exp) {
            throw new CloudInvocationException(exp);
        }
    }
    
    private String getRefreshToken(byte[] response) throws CloudInvocationException {
        String refreshToken = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(response);
            
            // A missing refresh_token field leaves the result null, which tells
            // createSessionInstance to skip storing it.
            if (node.get("refresh_token") != null) {
                refreshToken = node.get("refresh_token").asText();
            }
            
            return refreshToken;
        } catch (Exception exp) {
            throw new CloudInvocationException(exp);
        }
    }
    
    /**
     * Reads the credential map stored under the connection's csfkey, adds or replaces
     * refresh_token, and writes the map back. Nothing is written when no credentials exist for
     * that key.
     */
    private void storeRefreshTokenInCSF(String refreshToken) throws Exception {
        String csfKey = (String)getContext().getCloudConnectionProperties().get("csfkey");
        Map<String,String> credentials = RestUIUtil.getCredentialStoreFramework().getCSFCredentials("oracle.cloud.adapter", csfKey);
        if (credentials != null) {
            credentials.put("refresh_token", refreshToken);
        }
        
        if (credentials != null && credentials.size() > 0) {
            RestUIUtil.getCredentialStoreFramework().storeCSFCredentials("oracle.cloud.adapter", csfKey, credentials, false);
        }
    }

    /**
     * Matches the session property name under which createSessionInstance stores the access token.
     */
    public String getSessionKeyPrefix() throws CloudInvocationException {
        return "OAUTH_CREDENTIALS_ACCESS_TOKEN";
    }


    /**
     * getSessionRequestMessage overwrites this field with getContext(), so a value set here lasts
     * only until the next request is built.
     */
    public void setContext(CloudInvocationContext context) {
        this.context = context;
    }
    public String getSecurityPolicy() {
        return (String)getContext().getCloudConnectionProperties().get("securityPolicy");
    }
}
