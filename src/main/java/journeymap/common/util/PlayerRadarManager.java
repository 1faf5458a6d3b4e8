package journeymap.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayer;

/**
 * The other players the client's radar knows about, keyed by UUID: those the client's world
 * holds, taken each client tick. The server tells the client to drop a player who logged out.
 */
public class PlayerRadarManager {
    private static final PlayerRadarManager INSTANCE = new PlayerRadarManager();

    /**
     * The map is concurrent because getPlayers hands out this live map, which may be read while
     * updatePlayers changes it.
     */
    private final Map<UUID, EntityPlayer> players = new ConcurrentHashMap<>();

    public static PlayerRadarManager getInstance() {
        return INSTANCE;
    }

    /** The live map. */
    public Map<UUID, EntityPlayer> getPlayers() {
        return players;
    }

    /** Takes the players of the client's world, other than the client's own player. */
    public void updatePlayers(List<EntityPlayer> worldPlayers, EntityPlayer self) {
        Map<UUID, EntityPlayer> others = new HashMap<>();
        for (EntityPlayer player : worldPlayers) {
            // Players are compared by identity, not by UUID.
            if (player != self) {
                others.put(player.func_110124_au(), player);
            }
        }
        // Dropping the missing players before adding never leaves the map empty in between, and a
        // UUID listed twice keeps its last player.
        players.keySet().retainAll(others.keySet());
        players.putAll(others);
    }

    public void remove(UUID uuid) {
        players.remove(uuid);
    }
}
