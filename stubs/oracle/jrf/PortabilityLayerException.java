// Stands in for the application server's portability layer exception.
package oracle.jrf;

public class PortabilityLayerException extends Exception {
    public PortabilityLayerException(String message) {
        super(message);
    }
}
