package journeymap.common.event;

/**
 * Server-side game events; registered on both the Forge and the FML bus.
 */
public class ForgeServerEvents {
}
