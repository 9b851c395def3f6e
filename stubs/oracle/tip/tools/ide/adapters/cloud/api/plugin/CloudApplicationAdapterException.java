// Stands in for the host's adapter plug-in exception.
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

public class CloudApplicationAdapterException extends Exception {
    public CloudApplicationAdapterException(String message) {
        super(message);
    }
}
