/*
 * Static lookups over a ServerConfigurationManager's player list: getOnlinePlayers returns its
 * field_72404_b list and getPlayerByUUID scans that list for a match, with a null manager treated
 * as having no players.
 */
package journeymap.common.helper;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.ServerConfigurationManager;

public final class ServerPlayerHelper
{
    private ServerPlayerHelper()
    {
    }

    public static List<EntityPlayerMP> getOnlinePlayers(ServerConfigurationManager playerList)
    {
        if (playerList == null)
        {
            return Collections.emptyList();
        }

        // The field's own list is handed back, not a copy.
        return playerList.field_72404_b;
    }

    public static EntityPlayerMP getPlayerByUUID(ServerConfigurationManager playerList, UUID uuid)
    {
        if (playerList == null || uuid == null)
        {
            return null;
        }

        List<EntityPlayerMP> players = getOnlinePlayers(playerList);
        // This is a linear scan where the first player whose func_110124_au equals uuid wins, and
        // null comes back when none match.
        for (EntityPlayerMP player : players)
        {
            if (uuid.equals(player.func_110124_au()))
            {
                return player;
            }
        }

        return null;
    }
}
