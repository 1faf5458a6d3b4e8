package journeymap.client.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Client-side cache of what the map shows, shared by the map screens and tasks.
 */
public enum DataCache {
    INSTANCE;

    /** Other players seen by the radar, keyed by their UUID string. */
    private final Map<String, EntityPlayer> players = new ConcurrentHashMap<>();

    /**
     * Forgets a player who left, so the map no longer shows them.
     */
    public void removePlayer(String uuid) {
        players.remove(uuid);
    }
}
