package oracle.tip.tools.adapters.cloud.rest.l10n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Localized texts of the adapter, from the RestCloudTextBundle resource bundle.
 */
public class RestCloudText {
    private static final String BUNDLE = "oracle.tip.tools.adapters.cloud.rest.l10n.RestCloudTextBundle";

    public static String getString(String key, Object... args) {
        return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), args);
    }
}
