package journeymap.api.v2.server.overlay;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Pushes polygon overlays from the server to one player's map, owned by a mod id.
 */
public interface IServerOverlayAPI {
    void show(EntityPlayerMP player, String modId, ServerPolygon... polygons);

    /**
     * The overlayId is the one a ServerPolygon was shown under.
     */
    void remove(EntityPlayerMP player, String modId, String overlayId);

    void clearAll(EntityPlayerMP player, String modId);
}
