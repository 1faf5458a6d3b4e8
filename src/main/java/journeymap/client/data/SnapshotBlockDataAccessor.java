/*
 * Finds the top height, block, metadata and biome of a block column for a map type, reading from
 * chunk snapshots. Lookups first try DataCache's ChunkMD: getTopY allows cached entries, while the
 * other queries take live ones only. If that yields nothing, they fall back to the snapshot
 * JMChunkCache loads for the current world. Heights pass through resolveTopY, which steps one
 * block down for non-underground maps. Underground maps with a vertical slice can instead scan
 * down from the slice top. When no data is found, the result is NO_HEIGHT, null or 0.
 */
package journeymap.client.data;

import javax.annotation.Nullable;

import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.map.MapType;
import journeymap.common.chunk.JMChunkCache;
import journeymap.common.chunk.JMChunkSnapshot;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.util.MathHelper;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.biome.BiomeGenBase;

/**
 * Shared block accessor that reads from the loaded-chunk snapshot model.
 * <p>
 * The preferred source is {@link DataCache} + {@link ChunkMD}. A direct {@link JMChunkCache}
 * fallback is used when no snapshot is available from the chunk data.
 * </p>
 */
public enum SnapshotBlockDataAccessor
{
    INSTANCE;
    /**
     * getTopY returns this sentinel when no source gives a height, so callers must check for it
     * before using the result as a Y.
     */
    public static final int NO_HEIGHT = Integer.MIN_VALUE;

    public int getTopY(int blockX, int blockZ, MapType mapType)
    {
        // The shift by 4 turns block coordinates into chunk coordinates and floors negative
        // values: -1 becomes -1 and -17 becomes -2.
        ChunkMD chunkMD = DataCache.INSTANCE.getChunkMD(ChunkCoordIntPair.func_77272_a(blockX >> 4, blockZ >> 4),
                DataCache.ChunkQueryIntent.ALLOW_CACHED);
        if (chunkMD != null)
        {
            JMChunkSnapshot chunkSnapshot = chunkMD.getSnapshot();
            if (chunkSnapshot != null)
            {
                return resolveTopY(chunkSnapshot.getHeight(blockX, blockZ, mapType), chunkSnapshot.getMinBuildHeight(), mapType);
            }
            if (chunkMD.hasChunk())
            {
                // If a live chunk has no snapshot, underground slice maps scan the chunk for a
                // surface instead of using its stored height.
                if(mapType != null && mapType.isUnderground() && mapType.vSlice != null) {
                    return scanUndergroundTopY(chunkMD, blockX, blockZ, mapType);
                }
                return resolveTopY(chunkMD.getHeight(blockX, blockZ), chunkMD.getMinY(), mapType);
            }
        }

        JMChunkSnapshot snapshot = getCachedSnapshot(blockX, blockZ);
        if (snapshot != null)
        {
            return resolveTopY(snapshot.getHeight(blockX, blockZ, mapType), snapshot.getMinBuildHeight(), mapType);
        }

        // Even with no chunk data at all, a slice map still gets a height from its slice, using 0
        // as the minimum and the world's height as the limit.
        if(mapType != null && mapType.isUnderground() && mapType.vSlice != null) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71441_e != null)
            {
                return getSliceTopY(mapType, 0, mc.field_71441_e.func_72800_K());
            }
        }

        return NO_HEIGHT;
    }

    @Nullable
    public Block getBlock(int blockX, int blockZ, MapType mapType)
    {
        JMChunkSnapshot snapshot = getSnapshot(blockX, blockZ);
        if (snapshot != null)
        {
            int y = resolveTopY(snapshot.getHeight(blockX, blockZ, mapType), snapshot.getMinBuildHeight(), mapType);
            // Masking with 15 gives the local 0-15 coordinate and also works for negative values:
            // -1 & 15 is 15.
            return snapshot.getBlock(blockX & 15, y, blockZ & 15);
        }

        return null;
    }

    public int getBlockMeta(int blockX, int blockZ, MapType mapType)
    {
        JMChunkSnapshot snapshot = getSnapshot(blockX, blockZ);
        if (snapshot != null)
        {
            int y = resolveTopY(snapshot.getHeight(blockX, blockZ, mapType), snapshot.getMinBuildHeight(), mapType);
            return snapshot.getBlockMetadata(blockX & 15, y, blockZ & 15);
        }

        return 0;
    }

    @Nullable
    public BiomeGenBase getBiome(int blockX, int blockZ, MapType mapType)
    {
        JMChunkSnapshot snapshot = getSnapshot(blockX, blockZ);
        if (snapshot != null)
        {
            int y = resolveTopY(snapshot.getHeight(blockX, blockZ, mapType), snapshot.getMinBuildHeight(), mapType);
            return snapshot.getBiomeHolder(blockX & 15, y, blockZ & 15);
        }

        return null;
    }

    @Nullable
    private JMChunkSnapshot getSnapshot(int blockX, int blockZ)
    {
        // LIVE_ONLY is used here, unlike the ALLOW_CACHED query in getTopY.
        ChunkMD chunkMD = DataCache.INSTANCE.getChunkMD(ChunkCoordIntPair.func_77272_a(blockX >> 4, blockZ >> 4),
                DataCache.ChunkQueryIntent.LIVE_ONLY);
        if (chunkMD != null)
        {
            JMChunkSnapshot fromChunkMd = chunkMD.getSnapshot();
            if (fromChunkMd != null)
            {
                return fromChunkMd;
            }
        }

        return getCachedSnapshot(blockX, blockZ);
    }

    @Nullable
    private JMChunkSnapshot getCachedSnapshot(int blockX, int blockZ)
    {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null)
        {
            return null;
        }

        // The cache is queried with block coordinates, not chunk coordinates.
        return JMChunkCache.INSTANCE.getOrLoad(blockX, blockZ, mc.field_71441_e);
    }

    // Top block Y of the map type's vertical slice, clamped to the build range
    private static int getSliceTopY(MapType mapType, int minBuildHeight, int maxBuildHeight)
    {
        // Addition binds tighter than the shift, so this is ((vSlice + 1) << 4) - 1, the top Y of
        // a 16-block slice. For vSlice 2 that is 47, then clamped to the range from minBuildHeight
        // to maxBuildHeight - 1.
        return MathHelper.func_76125_a((mapType.vSlice.intValue() + 1 << 4) - 1, minBuildHeight, maxBuildHeight - 1);
    }

    private static int resolveTopY(int y, int minBuildHeight, @Nullable MapType mapType)
    {
        // Underground heights are used unchanged. Surface heights drop by one, but never below the
        // minimum: y 64 gives 63, and y 0 with minimum 0 stays at 0.
        if (mapType != null && mapType.isUnderground())
        {
            return y;
        }
        return Math.max(minBuildHeight, y - 1);
    }

    private static int scanUndergroundTopY(ChunkMD chunkMD, int blockX, int blockZ, MapType mapType)
    {
        int minY = chunkMD.getMinY();
        int maxY = chunkMD.getWorld().func_72800_K() - 1;
        // Passing maxY + 1 restores the world height, so the clamp caps the slice top at maxY.
        int sliceTopY = getSliceTopY(mapType, minY, maxY + 1);
        int scanX = chunkMD.toWorldX(blockX & 15);
        int scanZ = chunkMD.toWorldZ(blockZ & 15);
        // Scanning downward, the first non-air block is returned if it has air above it or sits at
        // the top of the world.
        for (int y = sliceTopY; y >= minY; y--)
        {
            Block scanBlock = chunkMD.getBlockWorld(scanX, y, scanZ);
            if (scanBlock != Blocks.field_150350_a)
            {
                // At maxY there is no block above to check, so a solid block there counts as the
                // surface.
                if (y >= maxY)
                {
                    return y;
                }

                boolean airAbove = chunkMD.getBlockWorld(scanX, y + 1, scanZ) == Blocks.field_150350_a;
                if (airAbove)
                {
                    return y;
                }
            }
        }

        // If no block in the column qualifies, the slice top itself is returned.
        return sliceTopY;
    }
}
