// Stands in for the host's common helpers; the host's own base URL comes from the system property
// oracle.cloud.adapter.baseUrl.
package oracle.cloud.adapter.common.api.util;

public class CommonUtils {
    public static boolean isNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String getBaseURLs(boolean external) {
        return System.getProperty("oracle.cloud.adapter.baseUrl");
    }
}
