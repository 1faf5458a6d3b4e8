/*
 * Declares an empty handler type that holds no state or behavior.
 */
package journeymap.client.event.handlers;

public class ShaderRegistrationHandler {
}
