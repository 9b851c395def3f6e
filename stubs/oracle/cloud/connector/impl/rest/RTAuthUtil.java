// Stands in for the host's security policy rules: ADVANCED_* policies are advanced, TEMPLATED_* ones templated.
package oracle.cloud.connector.impl.rest;

import java.util.Map;

public class RTAuthUtil {
    public static boolean isAdvancedSecurityPolicy(Map properties) {
        return String.valueOf(properties.get("securityPolicy")).startsWith("ADVANCED_");
    }

    public static boolean isTemplatedPolicy(String securityPolicy, String csfKey) {
        return securityPolicy != null && securityPolicy.startsWith("TEMPLATED_");
    }
}
