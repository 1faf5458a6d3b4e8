package journeymap.client.task.multi;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import journeymap.client.cartography.ChunkRenderer;
import journeymap.client.data.DataCache;
import journeymap.client.io.FileHandler;
import journeymap.client.io.RegionImageHandler;
import journeymap.client.log.ChatLog;
import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.chunk.SnapshotChunkMD;
import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;
import journeymap.common.Journeymap;
import journeymap.common.chunk.JMChunkCache;
import journeymap.common.chunk.JMChunkSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;

/**
 * Auto-mapping: maps the world's regions for a map type from the chunk snapshots stored for them,
 * one region a tick. The popup that starts it sets {@link #MAP_TYPE} and {@link #MAP_ALL_LAYERS}
 * before its manager is enabled.
 */
public class MapRegionTask {
    /** The map type to map. */
    public static volatile MapType MAP_TYPE;
    /** Whether every underground layer is mapped too. */
    public static volatile boolean MAP_ALL_LAYERS;

    /** Slices of the world's height (16 blocks each) mapped for the underground layers. */
    private static final int SLICES = 16;

    /**
     * Paints the region's stored chunks for the map types, then writes its images.
     *
     * @return the number of chunks mapped
     */
    static int mapRegion(Minecraft mc, int regionX, int regionZ, List<MapType> mapTypes) {
        WorldClient world = mc.field_71441_e;
        File jmWorldDir = FileHandler.getJMWorldDir(mc);
        List<ChunkMD> chunks = new ArrayList<>();
        // A region is 32 x 32 chunks, so region 1 covers chunks 32 to 63 and region -1 covers
        // chunks -32 to -1.
        for (int chunkX = regionX << 5; chunkX < (regionX + 1) << 5; chunkX++) {
            for (int chunkZ = regionZ << 5; chunkZ < (regionZ + 1) << 5; chunkZ++) {
                // These are block coordinates (chunk << 4), so chunk 2 is block 32.
                JMChunkSnapshot snapshot = JMChunkCache.INSTANCE.getOrLoad(chunkX << 4, chunkZ << 4, world);
                if (snapshot != null) {
                    ChunkMD chunkMD = new SnapshotChunkMD(world, snapshot, true);
                    // Kept for the neighbours' lookups (relief, biome tints) while rendering.
                    DataCache.INSTANCE.addChunkMD(chunkMD);
                    chunks.add(chunkMD);
                }
            }
        }
        // Every chunk of the region is loaded before any is rendered, so the neighbours are all
        // there for the lookups.
        for (ChunkMD chunkMD : chunks) {
            for (MapType mapType : mapTypes) {
                ChunkRenderer.render(jmWorldDir, chunkMD, mapType);
            }
        }
        // Each type's images are written once, after all its chunks are painted.
        for (MapType mapType : mapTypes) {
            DataCache.INSTANCE.getRegionImageSet(new RegionCoord(jmWorldDir, regionX, regionZ, mapType.dimension)).writeToDisk();
        }
        // This counts chunks found, not renders, which are chunks times types.
        return chunks.size();
    }

    /**
     * Turns auto-mapping on and off. The parameter tells what to map: Boolean true every region,
     * false only the regions not mapped yet.
     */
    public static class Manager implements ITaskManager {
        private final Deque<int[]> regions = new ArrayDeque<>();
        private final List<MapType> mapTypes = new ArrayList<>();
        private volatile boolean enabled;
        private int chunksMapped;

        @Override
        public boolean enableTask(Minecraft mc, Object params) {
            // MAP_TYPE must be set before enabling, since a null one fails on mapType.dimension;
            // it is read once so a later change does not mix into this run.
            MapType mapType = MAP_TYPE;
            mapTypes.clear();
            if (MAP_ALL_LAYERS) {
                // Slices 0 to 15 cover 16 * 16 = 256 blocks of height.
                for (int slice = 0; slice < SLICES; slice++) {
                    mapTypes.add(MapType.from(MapType.Name.underground, slice, mapType.dimension));
                }
            }
            // The chosen type goes first unless it is already one of the slices, so no type is
            // listed twice.
            if (!mapTypes.contains(mapType)) {
                mapTypes.add(0, mapType);
            }
            // Anything but Boolean.TRUE, null included, maps only the regions that have no image
            // yet.
            boolean allRegions = Boolean.TRUE.equals(params);
            File jmWorldDir = FileHandler.getJMWorldDir(mc);
            regions.clear();
            for (int[] region : JMChunkCache.INSTANCE.getStoredRegions(mc.field_71441_e)) {
                // Whether a region is already mapped is judged by the chosen type's image alone,
                // not by the layers' images.
                if (allRegions || !RegionImageHandler.getRegionImageFile(new RegionCoord(jmWorldDir, region[0], region[1], mapType.dimension), mapType).isFile()) {
                    regions.add(region);
                }
            }
            // The count is reset on each enabling, so the chat message reports this run only.
            chunksMapped = 0;
            enabled = true;
            Journeymap.getLogger().info("Automap enabled for {} (all layers: {}, all regions: {}): {} regions", mapType, MAP_ALL_LAYERS, params, regions.size());
            return true;
        }

        @Override
        public boolean isEnabled(Minecraft mc) {
            return enabled;
        }

        @Override
        public void disableTask(Minecraft mc) {
            enabled = false;
            regions.clear();
            Journeymap.getLogger().info("Automap disabled");
        }

        /** Maps the next region; after the last one, says so in chat and turns itself off. */
        @Override
        public void performTask(Minecraft mc) {
            // poll answers null on an empty queue, which marks the end of the run.
            int[] region = regions.poll();
            if (region != null) {
                chunksMapped += mapRegion(mc, region[0], region[1], mapTypes);
                // One region per call; completion is announced on the call after the last region.
                return;
            }
            ChatLog.announceI18N("jm.common.automap_complete", chunksMapped);
            disableTask(mc);
        }
    }
}
