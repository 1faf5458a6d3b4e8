package journeymap.client.data;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.map.MapType;
import journeymap.client.model.region.ImageHolder;
import journeymap.client.model.region.RegionCacheManager;
import journeymap.client.model.region.RegionCoord;
import journeymap.client.model.region.RegionHolder;
import journeymap.client.model.region.RegionImageSet;
import journeymap.client.model.region.RegionKey;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.chunk.IChunkProvider;

/**
 * Client-side cache of what the map shows, shared by the map screens and tasks.
 */
public enum DataCache {
    INSTANCE;

    /**
     * How a chunk lookup may be answered.
     */
    public enum ChunkQueryIntent {
        /** A chunk's metadata kept from earlier will do when the chunk is no longer loaded. */
        ALLOW_CACHED,
        /** Only a chunk loaded in the client's world now. */
        LIVE_ONLY
    }

    /** Other players seen by the radar, keyed by their UUID string. */
    private final Map<String, EntityPlayer> players = new ConcurrentHashMap<>();

    /** Chunk metadata by packed chunk coordinates (X low, Z high), dropped 30 s after last use. */
    private final Cache<Long, ChunkMD> chunkMetadata = CacheBuilder.newBuilder()
            .expireAfterAccess(30, TimeUnit.SECONDS)
            .build();

    /** The region images held in memory. */
    private final Cache<RegionImageSet.Key, RegionImageSet> regionImageSets = CacheBuilder.newBuilder()
            .build();

    /**
     * The region images in use, by region and map type: one unused for 30 s is written and its
     * image dropped from memory (read again from its file when next asked for).
     */
    private final LoadingCache<RegionKey, RegionHolder> regionHolders = new RegionCacheManager()
            .initRegionHoldersCache(CacheBuilder.newBuilder());

    /**
     * Forgets a player who left, so the map no longer shows them.
     */
    public void removePlayer(String uuid) {
        players.remove(uuid);
    }

    /**
     * The metadata of the chunk at the packed coordinates, cached metadata allowed.
     */
    @Nullable
    public ChunkMD getChunkMD(long coord) {
        // Same as asking with ALLOW_CACHED.
        return getChunkMD(coord, ChunkQueryIntent.ALLOW_CACHED);
    }

    /**
     * The metadata of the chunk at the packed coordinates (X in the low 32 bits, Z in the high):
     * for a chunk loaded in the client's world, metadata reading it (made once and kept); for one
     * not loaded, with ALLOW_CACHED, the metadata kept from earlier of the same world; else null.
     */
    @Nullable
    public ChunkMD getChunkMD(long coord, ChunkQueryIntent intent) {
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        // With no world loaded the answer is null, even when metadata is cached.
        if (world == null) {
            return null;
        }
        // This reverses the packing used in addChunkMD: X -1, Z 2 packs to 0x00000002FFFFFFFF and
        // unpacks back to -1 and 2.
        int chunkX = (int) coord;
        int chunkZ = (int) (coord >> 32);
        ChunkMD cached = chunkMetadata.getIfPresent(coord);
        // Metadata from another world is dropped, so it is never served for this one.
        if (cached != null && cached.getWorld() != world) {
            chunkMetadata.invalidate(coord);
            cached = null;
        }
        IChunkProvider provider = world.func_72863_F();
        if (provider.func_73149_a(chunkX, chunkZ)) {
            // Cached metadata with no level chunk, such as a stored snapshot, is replaced by
            // metadata read from the loaded chunk.
            if (cached == null || !cached.hasLevelChunk()) {
                cached = new ChunkMD(provider.func_73154_d(chunkX, chunkZ), false);
                chunkMetadata.put(coord, cached);
            }
            return cached;
        }
        // LIVE_ONLY never returns metadata for a chunk that is not loaded.
        return intent == ChunkQueryIntent.ALLOW_CACHED ? cached : null;
    }

    /**
     * Keeps the metadata of a chunk not loaded (a stored snapshot's), so neighbour lookups while
     * rendering find it.
     */
    public void addChunkMD(ChunkMD chunkMD) {
        // Same packing as getChunkMD reads; replaced there once the chunk is loaded.
        chunkMetadata.put(ChunkCoordIntPair.func_77272_a(chunkMD.getCoord().field_77276_a, chunkMD.getCoord().field_77275_b), chunkMD);
    }

    /** Forgets all chunk metadata, so chunks are read afresh. */
    public void invalidateChunkMDCache() {
        chunkMetadata.invalidateAll();
    }

    public Cache<RegionImageSet.Key, RegionImageSet> getRegionImageSets() {
        return regionImageSets;
    }

    /** The region's image set, made when there is none. */
    public RegionImageSet getRegionImageSet(RegionCoord rCoord) {
        RegionImageSet.Key key = RegionImageSet.Key.from(rCoord);
        RegionImageSet set = regionImageSets.getIfPresent(key);
        // This cache has no expiry, so a set stays until it is removed through getRegionImageSets.
        if (set == null) {
            set = new RegionImageSet(key);
            regionImageSets.put(key, set);
        }
        return set;
    }

    /** The region's image holder for the map type, to draw on; marks the region in use. */
    public ImageHolder getImageHolder(RegionCoord rCoord, MapType mapType) {
        // Called only for its effect: it loads the holder or restarts its 30 s expiry; the result
        // is not used.
        regionHolders.getUnchecked(new RegionKey(rCoord, mapType));
        return getRegionImageSet(rCoord).getHolder(mapType);
    }

    /** Writes the dirty region images. */
    public void writeRegionImages() {
        // cleanUp runs any expiry that is due first, so regions unused past 30 s are written and
        // dropped before the remaining sets are written.
        regionHolders.cleanUp();
        for (RegionImageSet set : regionImageSets.asMap().values()) {
            set.writeToDisk();
        }
    }

    /** Forgets the regions in use (each written and dropped as it goes). */
    public void invalidateRegionHolders() {
        // Each holder's removal writes and drops its image, as expiry does.
        regionHolders.invalidateAll();
    }
}
