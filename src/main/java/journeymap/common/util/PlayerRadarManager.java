package journeymap.common.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayer;

/**
 * The other players the client's radar knows about, keyed by UUID. The server tells the client
 * to drop a player who logged out.
 */
public class PlayerRadarManager {
    private static final PlayerRadarManager INSTANCE = new PlayerRadarManager();

    private final Map<UUID, EntityPlayer> players = new ConcurrentHashMap<>();

    public static PlayerRadarManager getInstance() {
        return INSTANCE;
    }

    /** The live map. */
    public Map<UUID, EntityPlayer> getPlayers() {
        return players;
    }

    public void remove(UUID uuid) {
        players.remove(uuid);
    }
}
