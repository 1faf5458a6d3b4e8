package journeymap.api.server;

import java.util.Arrays;

import journeymap.api.v2.server.overlay.IServerOverlayAPI;
import journeymap.api.v2.server.overlay.ServerPolygon;
import journeymap.common.Journeymap;
import journeymap.common.network.dispatch.NetworkDispatcher;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Server-side overlay API.
 *
 * <p>Thin pass-through into {@link NetworkDispatcher}'s
 * {@code sendOverlay*} helpers.
 */
public enum ServerOverlayAPI implements IServerOverlayAPI {
    INSTANCE;

    /**
     * Test-only override for the dispatcher. Pass {@code null} to revert
     * to the real dispatcher.
     */
    private static NetworkDispatcher dispatcherOverrideForTest;

    /**
     * Test seam. Calling with a non-null dispatcher makes
     * {@link #dispatcher()} return it instead of reaching the live
     * {@link Journeymap} singleton.
     */
    public static void setDispatcherForTest(NetworkDispatcher dispatcher) {
        dispatcherOverrideForTest = dispatcher;
    }

    private static NetworkDispatcher dispatcher() {
        // The override is static, so while it is set it applies to every caller of INSTANCE.
        if (dispatcherOverrideForTest != null) return dispatcherOverrideForTest;
        return Journeymap.getInstance().getDispatcher();
    }

    @Override
    public void show(EntityPlayerMP player, String modId, ServerPolygon... polygons) {
        // A null player or zero polygons sends nothing. Show cannot clear overlays; use remove or
        // clearAll for that.
        if (player == null || polygons == null || polygons.length == 0) return;
        dispatcher().sendOverlayShow(player, modId, Arrays.asList(polygons));
    }

    @Override
    public void remove(EntityPlayerMP player, String modId, String overlayId) {
        if (player == null) return;
        // modId and overlayId are passed to the dispatcher without null checks.
        dispatcher().sendOverlayRemove(player, modId, overlayId);
    }

    @Override
    public void clearAll(EntityPlayerMP player, String modId) {
        if (player == null) return;
        dispatcher().sendOverlayClear(player, modId);
    }
}
