package journeymap.common;

/**
 * The mod's id under the short name the waypoint manager uses, for example when it subscribes to
 * the API's events.
 */
public final class JM {
    /**
     * Taken from Journeymap.MOD_ID, so the two ids cannot drift apart.
     */
    public static final String MOD_ID = Journeymap.MOD_ID;

    private JM() {
    }
}
