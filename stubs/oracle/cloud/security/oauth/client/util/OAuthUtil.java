// Stands in for the host's OAuth helpers.
package oracle.cloud.security.oauth.client.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class OAuthUtil {
    public static String getHttpBasicAuthenticationHeader(String clientId, String clientSecret) {
        return "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
    }
}
