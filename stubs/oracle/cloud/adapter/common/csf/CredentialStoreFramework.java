// Stands in for the host's credential store: in memory, credential maps by map name and key.
package oracle.cloud.adapter.common.csf;

import java.util.HashMap;
import java.util.Map;

public class CredentialStoreFramework {
    private final Map<String, Map<String, String>> m_credentials = new HashMap<String, Map<String, String>>();

    public synchronized Map<String, String> getCSFCredentials(String mapName, String key) {
        Map<String, String> credentials = m_credentials.get(mapName + "/" + key);
        return credentials == null ? null : new HashMap<String, String>(credentials);
    }

    public synchronized void storeCSFCredentials(String mapName, String key, Map<String, String> credentials,
                                                 boolean overwrite) {
        m_credentials.put(mapName + "/" + key, new HashMap<String, String>(credentials));
    }
}
