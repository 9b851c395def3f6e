package oracle.tip.tools.adapters.cloud.rest.util;

import java.util.Arrays;
import java.util.List;

import oracle.cloud.adapter.common.csf.CredentialStoreFramework;

public class RestUIUtil {
    /**
     * The HTTP verbs the adapter offers, the ones an endpoint configuration summary names.
     */
    private static final List<String> HTTP_VERBS = Arrays.asList("GET", "PUT", "POST", "DELETE", "PATCH");

    private static final CredentialStoreFramework CREDENTIAL_STORE = new CredentialStoreFramework();

    /**
     * The one credential store shared by every caller.
     */
    public static CredentialStoreFramework getCredentialStoreFramework() {
        return CREDENTIAL_STORE;
    }

    /**
     * True for an offered HTTP verb in any case; false for any other verb or none. The endpoint URI
     * plays no part in the check.
     */
    public static boolean validateHttpVerb(String verb, String endpointURI) {
        return verb != null && HTTP_VERBS.contains(verb.toUpperCase());
    }
}
