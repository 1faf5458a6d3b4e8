package journeymap.client.task.multi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import journeymap.client.JourneymapClient;
import journeymap.client.cartography.ChunkRenderer;
import journeymap.client.data.DataCache;
import journeymap.client.feature.Feature;
import journeymap.client.feature.FeatureManager;
import journeymap.client.io.FileHandler;
import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.map.MapType;
import journeymap.common.chunk.JMChunkCache;
import journeymap.common.chunk.JMChunkSnapshot;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.ChunkCoordIntPair;

/**
 * Maps the chunks around the player as they change: each loaded chunk within the configured
 * distance whose content differs from when it was last mapped for a map type is painted into the
 * day and night maps, and into the underground slice the player is in while under cover (when
 * cave maps are allowed); its snapshot is stored.
 */
public class MapPlayerTask {
    /** Set to map every chunk around the player on the next pass, changed or not. */
    private static volatile boolean forceNearbyRemap;
    /** Per map type: the content hash of each chunk (by packed coordinates) when last mapped. */
    private static final Map<MapType, Map<Long, Integer>> mappedHashes = new HashMap<>();

    /** Makes the next pass map every chunk around the player (after the images were dropped). */
    public static void forceNearbyRemap() {
        // This only sets the flag, which is volatile so any thread may set it without the lock;
        // the clearing happens in the next synchronized pass.
        forceNearbyRemap = true;
    }

    /** Forgets what was mapped, so the next pass maps every chunk around the player. */
    public static synchronized void reset() {
        mappedHashes.clear();
        forceNearbyRemap = false;
    }

    /** One pass around the player. */
    public static synchronized void mapAroundPlayer(Minecraft mc) {
        // Clearing here keeps every change to mappedHashes inside the synchronized pass.
        if (forceNearbyRemap) {
            reset();
        }
        EntityPlayer player = mc.field_71439_g;
        File jmWorldDir = FileHandler.getJMWorldDir(mc);
        int dimension = DimensionHelper.getDimension(mc.field_71441_e);
        // floor rather than a cast, so negative positions land in the right block: -0.5 gives -1,
        // not 0.
        int blockX = (int) Math.floor(player.field_70165_t);
        int blockY = (int) Math.floor(player.field_70163_u);
        int blockZ = (int) Math.floor(player.field_70161_v);

        List<MapType> mapTypes = new ArrayList<>(Arrays.asList(MapType.from(MapType.Name.day, null, dimension),
                MapType.from(MapType.Name.night, null, dimension)));
        // >> 4 is the block's chunk (floor of /16) and & 15 its place within it, so block -1 is
        // chunk -1 at 15.
        ChunkMD playerChunk = DataCache.INSTANCE.getChunkMD(ChunkCoordIntPair.func_77272_a(blockX >> 4, blockZ >> 4), DataCache.ChunkQueryIntent.LIVE_ONLY);
        // An unloaded player chunk means no underground layer this pass.
        if (playerChunk != null && !playerChunk.canBlockSeeTheSky(blockX & 15, blockY, blockZ & 15)
                && FeatureManager.getInstance().isAllowed(Feature.MapCaves)) {
            // The 16-block slice the player is in, for example y 70 gives 70 >> 4 = 4.
            mapTypes.add(MapType.from(MapType.Name.underground, blockY >> 4, dimension));
        }

        int distance = JourneymapClient.getInstance().getCoreProperties().mappingDistance.get();
        // A square of (2 * distance + 1)^2 chunks, so distance 2 covers 25.
        for (int chunkX = (blockX >> 4) - distance; chunkX <= (blockX >> 4) + distance; chunkX++) {
            for (int chunkZ = (blockZ >> 4) - distance; chunkZ <= (blockZ >> 4) + distance; chunkZ++) {
                long key = ChunkCoordIntPair.func_77272_a(chunkX, chunkZ);
                ChunkMD chunkMD = DataCache.INSTANCE.getChunkMD(key, DataCache.ChunkQueryIntent.LIVE_ONLY);
                // Only chunks loaded now are mapped; the others keep their last recorded hash.
                if (chunkMD != null) {
                    mapChunk(jmWorldDir, chunkMD, key, mapTypes);
                }
            }
        }
    }

    /** Maps the chunk for the map types it changed for since last mapped, and stores it if so. */
    private static void mapChunk(File jmWorldDir, ChunkMD chunkMD, long key, List<MapType> mapTypes) {
        JMChunkSnapshot snapshot = new JMChunkSnapshot(chunkMD.getWorld().func_72863_F()
                .func_73154_d(chunkMD.getCoord().field_77276_a, chunkMD.getCoord().field_77275_b));
        int hash = contentHash(snapshot);
        boolean mapped = false;
        for (MapType mapType : mapTypes) {
            // The hash is tracked per map type, so a newly added type such as an underground slice
            // maps the chunk even when day and night saw no change.
            Integer previous = mappedHashes.computeIfAbsent(mapType, type -> new HashMap<>()).put(key, hash);
            // The Integer is unboxed here; a chunk never mapped for this type, or one whose
            // content changed, is rendered.
            if (previous == null || previous != hash) {
                ChunkRenderer.render(jmWorldDir, chunkMD, mapType);
                mapped = true;
            }
        }
        if (mapped) {
            // Stored once per changed chunk, not once per map type.
            JMChunkCache.INSTANCE.store(snapshot, chunkMD.getWorld());
        }
    }

    private static int contentHash(JMChunkSnapshot snapshot) {
        // 8192 is only the starting buffer size, and the buffer grows as needed.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(8192);
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            snapshot.writeBinary(out);
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new IllegalStateException(e);
        }
        return Arrays.hashCode(bytes.toByteArray());
    }
}
