// Stands in for the host's exception for a runtime that is being quiesced.
package oracle.tip.adapter.api.exception;

public class SystemQuiescedException extends Exception {
    public SystemQuiescedException(String message) {
        super(message);
    }
}
