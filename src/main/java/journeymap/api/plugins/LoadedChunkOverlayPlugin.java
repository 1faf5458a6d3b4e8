/*
 * Turns a world's loaded chunks into map overlay shapes and sends them to op players in that
 * dimension. onTick does the work in two passes over online ops. The first pass checks whether any
 * op has a chunk-view flag on, and only then are the polygons computed, once per call. The second
 * pass sends each op four ServerPolygon shapes built by buildPolygon. initialize must run first,
 * since it stores the overlay API and publishes the static instance returned by getInstance.
 */
package journeymap.api.plugins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import journeymap.api.services.Services;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.server.IServerAPI;
import journeymap.api.v2.server.IServerPlugin;
import journeymap.api.v2.server.overlay.IServerOverlayAPI;
import journeymap.api.v2.server.overlay.OverlayPoints;
import journeymap.api.v2.server.overlay.OverlayPolygon;
import journeymap.api.v2.server.overlay.OverlayShapeProps;
import journeymap.api.v2.server.overlay.ServerPolygon;
import journeymap.common.Journeymap;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.helper.ServerPlayerHelper;
import journeymap.common.nbt.PlayerData;
import journeymap.common.nbt.model.PlayerDTO;
import journeymap.common.util.LoadedChunksToPoints;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.ChunkProviderServer;

/**
 * Server-side plugin that pushes loaded-chunk overlays to ops.
 *
 * <p>On each tick of a world the loaded chunks are run through
 * {@link LoadedChunksToPoints#recalculateChunks(Collection)}, and four
 * overlays (full / entity / block / inaccessible) are sent to every op in
 * that dimension via {@link IServerOverlayAPI#show}. Each overlay only
 * carries polygons when the player has the matching view flag on.
 */
@JourneyMapPlugin(apiVersion = "2.0.0")
public class LoadedChunkOverlayPlugin implements IServerPlugin {

    /**
     * Passed to show as the mod id that groups all four overlays sent to a player.
     */
    public static final String CHUNK_OVERLAY_MOD_ID = "journeymap_chunk_overlay";

    /**
     * The four overlay ids are constants, so every tick sends shapes under the same ids for each
     * player.
     */
    private static final String OVERLAY_ID_FULL = "loaded-chunk-full";
    private static final String OVERLAY_ID_ENTITY = "loaded-chunk-entity";
    private static final String OVERLAY_ID_BLOCK = "loaded-chunk-block";
    private static final String OVERLAY_ID_INACCESSIBLE = "loaded-chunk-inaccessible";

    /**
     * Null until initialize runs, and replaced if initialize is called again on another object.
     */
    private static LoadedChunkOverlayPlugin instance;

    /**
     * Null until initialize runs; onTick returns at once while it is null.
     */
    private IServerOverlayAPI overlayApi;

    public static LoadedChunkOverlayPlugin getInstance() {
        return instance;
    }

    @Override
    public void initialize(IServerAPI api) {
        instance = this;
        this.overlayApi = api.getOverlayApi();
    }

    @Override
    public String getModId() {
        return CHUNK_OVERLAY_MOD_ID;
    }

    /** Pushes the loaded-chunk overlays for the given world to its ops. */
    public void onTick(World world) {
        // Worlds that are not WorldServer instances are skipped, and the cast below relies on this
        // check.
        if (overlayApi == null || !(world instanceof WorldServer)) {
            return;
        }
        WorldServer serverLevel = (WorldServer) world;
        // Used both to keep only players in this dimension and as the dimension of every polygon
        // sent.
        int dim = DimensionHelper.getDimension(serverLevel);

        // Only recompute the loaded-chunk polygons if at least one online
        // op in this dimension has at least one of the four view flags on.
        boolean anyViewing = false;
        // This pass only decides whether the chunk scan is needed, and it stops at the first op
        // found with any view flag on.
        for (EntityPlayerMP player : ServerPlayerHelper.getOnlinePlayers(
            MinecraftServer.func_71276_C().func_71203_ab())) {
            if (!Services.COMMON_SERVICE.isOp(player))
                continue;
            if (DimensionHelper.getDimension(player) != dim)
                continue;
            // Players without stored data are skipped in both passes, so they receive no overlay
            // at all.
            PlayerDTO pData = PlayerData.getPlayerData().getNullable(player.func_110124_au());
            if (pData == null)
                continue;
            if (pData.viewChunkFull() || pData.viewChunkEntity()
                || pData.viewChunkBlock() || pData.viewChunkInaccessible()) {
                anyViewing = true;
                break;
            }
        }

        // Stays null when no op is viewing; the second pass then still sends each op four
        // overlays, all with empty polygon lists.
        LoadedChunksToPoints.PolygonData chunkData = null;
        if (anyViewing) {
            // field_73245_g is the provider's collection of loaded chunks.
            Collection<Chunk> chunks = ((ChunkProviderServer) serverLevel.func_72863_F()).field_73245_g;
            // Computed once per tick that has a viewer, and the same result is shared by every op
            // in the dimension.
            chunkData = LoadedChunksToPoints.recalculateChunks(chunks);
        }

        // Repeats the op, dimension and stored-data filters of the first pass, so the same players
        // qualify.
        for (EntityPlayerMP player : ServerPlayerHelper.getOnlinePlayers(
                MinecraftServer.func_71276_C().func_71203_ab())) {
            if (!Services.COMMON_SERVICE.isOp(player))
                continue;
            if (DimensionHelper.getDimension(player) != dim)
                continue;

            PlayerDTO pData = PlayerData.getPlayerData().getNullable(player.func_110124_au());
            if (pData == null)
                continue;

            // Every overlay is sent each tick; a view that is off gets an
            // empty polygon list.
            try {
                // Example: an op with only the entity flag on gets the red overlay filled from
                // chunkData.entity() and three overlays with empty lists. Because four polygons
                // are always passed, show never returns early for an empty array.
                overlayApi.show(player, CHUNK_OVERLAY_MOD_ID,
                    buildPolygon(OVERLAY_ID_FULL, dim, chunkData != null && pData.viewChunkFull()
                        ? chunkData.full() : null, 0x0000FF /* blue */),
                    buildPolygon(OVERLAY_ID_ENTITY, dim, chunkData != null && pData.viewChunkEntity()
                        ? chunkData.entity() : null, 0xFF0000 /* red */),
                    buildPolygon(OVERLAY_ID_BLOCK, dim, chunkData != null && pData.viewChunkBlock()
                        ? chunkData.block() : null, 0x00FF00 /* green */),
                    buildPolygon(OVERLAY_ID_INACCESSIBLE, dim, chunkData != null && pData.viewChunkInaccessible()
                        ? chunkData.inaccessible() : null, 0xFFFFFF /* white */));
            } catch (Exception e) {
                // A failure for one player is logged and the loop moves on to the next player.
                Journeymap.getLogger().warn("Failed to push loaded-chunk overlay to {}: {}",
                        player.func_70005_c_(), e.getMessage());
            }
        }
    }

    /**
     * Converts LoadedChunksToPoints polygons into overlay polygons under one id. A null list gives
     * a shape with no polygons rather than null, so the overlay is still sent but draws nothing.
     */
    private static ServerPolygon buildPolygon(String overlayId, int dim, List<LoadedChunksToPoints.Polygon> polygons, int fillColor) {
        List<OverlayPolygon> overlayPolygons = new ArrayList<>();
        if (polygons != null) {
            for (LoadedChunksToPoints.Polygon p : polygons) {
                OverlayPoints outer = new OverlayPoints(p.outerArea().points());
                // Stays null when the source has a null or empty hole list, so OverlayPolygon gets
                // null instead of an empty list.
                List<OverlayPoints> holes = null;
                if (p.holes() != null && !p.holes().isEmpty()) {
                    holes = new ArrayList<>(p.holes().size());
                    for (LoadedChunksToPoints.Points hole : p.holes()) {
                        holes.add(new OverlayPoints(hole.points()));
                    }
                }
                overlayPolygons.add(new OverlayPolygon(outer, holes));
            }
        }
        // Only the two color arguments depend on the input, so the four overlays differ only in
        // color. Each is shown in the Fullscreen, Minimap and Webmap views for every map type.
        OverlayShapeProps props = new OverlayShapeProps(
                fillColor, 0.2f,
                fillColor, 0.0f,
                0.0f,
                1000,
                2,
                0x4000,
                EnumSet.of(Context.UI.Fullscreen, Context.UI.Minimap, Context.UI.Webmap),
                EnumSet.allOf(Context.MapType.class),
                null, null);
        return new ServerPolygon(overlayId, dim, overlayPolygons, props);
    }
}
