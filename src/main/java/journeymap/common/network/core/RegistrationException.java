/*
 * An unchecked exception that carries only a message and no cause.
 */
package journeymap.common.network.core;

public class RegistrationException extends RuntimeException {
    public RegistrationException(String message) {
        super(message);
    }
}
