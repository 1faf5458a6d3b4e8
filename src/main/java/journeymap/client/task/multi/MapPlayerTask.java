package journeymap.client.task.multi;

/**
 * Maps the chunks around the player as they change.
 */
public class MapPlayerTask {
    /** Set to map every chunk around the player on the next pass, changed or not. */
    private static volatile boolean forceNearbyRemap;

    /** Makes the next pass map every chunk around the player (after the images were dropped). */
    public static void forceNearbyRemap() {
        forceNearbyRemap = true;
    }
}
