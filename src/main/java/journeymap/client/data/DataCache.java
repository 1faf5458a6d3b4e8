package journeymap.client.data;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.region.RegionImageSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;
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
        if (world == null) {
            return null;
        }
        int chunkX = (int) coord;
        int chunkZ = (int) (coord >> 32);
        ChunkMD cached = chunkMetadata.getIfPresent(coord);
        if (cached != null && cached.getWorld() != world) {
            chunkMetadata.invalidate(coord);
            cached = null;
        }
        IChunkProvider provider = world.func_72863_F();
        if (provider.func_73149_a(chunkX, chunkZ)) {
            if (cached == null || !cached.hasLevelChunk()) {
                cached = new ChunkMD(provider.func_73154_d(chunkX, chunkZ), false);
                chunkMetadata.put(coord, cached);
            }
            return cached;
        }
        return intent == ChunkQueryIntent.ALLOW_CACHED ? cached : null;
    }

    /** Forgets all chunk metadata, so chunks are read afresh. */
    public void invalidateChunkMDCache() {
        chunkMetadata.invalidateAll();
    }

    public Cache<RegionImageSet.Key, RegionImageSet> getRegionImageSets() {
        return regionImageSets;
    }
}
