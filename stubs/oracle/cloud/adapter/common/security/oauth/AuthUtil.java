// Stands in for the host's OAuth logging helper.
package oracle.cloud.adapter.common.security.oauth;

import java.util.logging.Logger;

public class AuthUtil {
    public static void logDebug(String message) {
        Logger.getLogger("oracle.cloud.adapter.common.security.oauth").fine(message);
    }
}
