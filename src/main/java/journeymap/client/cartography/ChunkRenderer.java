package journeymap.client.cartography;

import java.io.File;

import journeymap.client.cartography.color.RGB;
import journeymap.client.data.DataCache;
import journeymap.client.mod.ModBlockDelegate;
import journeymap.client.model.block.BlockMD;
import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.chunk.ChunkRenderContext;
import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;

import net.minecraft.world.ChunkCoordIntPair;

/**
 * Paints a chunk into its region's image for a map type, one pixel per column:
 * <ul>
 * <li>day: the top block's colour, shaded by the relief (lighter where the column stands above
 * its north and west neighbours, darker below them); water darker the deeper it is;</li>
 * <li>night: the day colour darkened by the block light above the top block;</li>
 * <li>underground: within the slice, the floor of the highest open space (air or a torch over a
 * block that stops light), lit by its block light; a column with no open space in the slice
 * stays clear.</li>
 * </ul>
 */
public final class ChunkRenderer {
    /** Brightness change per block of height difference to a neighbour. */
    private static final float RELIEF_STEP = 0.06f;
    /** Brightness lost per block of water depth, down to half. */
    private static final float WATER_DEPTH_STEP = 0.04f;

    private ChunkRenderer() {
    }

    /** Paints the chunk into the region image of the map type (in the mod's folder for the world). */
    public static void render(File jmWorldDir, ChunkMD chunkMD, MapType mapType) {
        ChunkCoordIntPair pos = chunkMD.getCoord();
        // One int per column, row by row: index z * 16 + x, so x 3, z 2 is index 35.
        int[] pixels = new int[256];
        ChunkRenderContext context = ChunkRenderContext.instance();
        // Begun before painting because heightAt reads neighbour chunks from this context.
        context.begin(chunkMD);
        try {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    pixels[z << 4 | x] = mapType.isUnderground()
                            ? paintUnderground(chunkMD, mapType.vSlice, x, z)
                            : paintSurface(chunkMD, mapType.name == MapType.Name.night, x, z);
                }
            }
        } finally {
            // Ended in finally, so an exception while painting does not leave the context begun.
            context.end();
        }
        RegionCoord rCoord = RegionCoord.fromChunkPos(jmWorldDir, mapType.dimension, pos.field_77276_a, pos.field_77275_b);
        // (x & 31) << 4 is the chunk's pixel offset in its 32-chunk region image, and the mask
        // keeps negatives in range: chunk x -1 gives 31, so offset 496.
        DataCache.INSTANCE.getImageHolder(rCoord, mapType).setChunkPixels((pos.field_77276_a & 31) << 4, (pos.field_77275_b & 31) << 4, pixels);
    }

    private static int paintSurface(ChunkMD chunkMD, boolean night, int x, int z) {
        int worldX = chunkMD.toWorldX(x);
        int worldZ = chunkMD.toWorldZ(z);
        // The top block is one below the height; a column below the world's floor stays clear (0).
        int y = chunkMD.getHeight(worldX, worldZ) - 1;
        if (y < chunkMD.getMinY()) {
            return 0;
        }
        BlockMD blockMD = blockAt(chunkMD, x, y, z);
        float brightness;
        if (blockMD.isWater()) {
            int bottom = y;
            // Walks down while the block below is water, stopping at the world's floor.
            while (bottom > chunkMD.getMinY() && blockAt(chunkMD, x, bottom - 1, z).isWater()) {
                bottom--;
            }
            // Depth 5 gives 1 - 5 * 0.04 = 0.8; from 13 blocks on, the 0.5 floor holds.
            brightness = Math.max(0.5f, 1f - (y - bottom + 1) * WATER_DEPTH_STEP);
        } else {
            // Height 65 with the north neighbour at 63 and the west at 64 gives 2 * 65 - 63 - 64 =
            // 3, so brightness 1.18; an unknown neighbour counts as level (0).
            int slope = 2 * (y + 1) - heightAt(worldX, worldZ - 1, y + 1) - heightAt(worldX - 1, worldZ, y + 1);
            // The result is clamped: a slope of 5 or more gives 1.3, and -7 or less gives 0.6.
            brightness = Math.max(0.6f, Math.min(1.3f, 1f + slope * RELIEF_STEP));
        }
        if (night) {
            // Light 15 above the block keeps the day brightness; light 0 leaves 0.3 of it.
            brightness *= 0.3f + 0.7f * chunkMD.getSavedLightValue(x, y + 1, z) / 15f;
        }
        // Painted pixels are opaque, so clear (0) marks only empty columns.
        return 0xFF000000 | shade(colorOf(chunkMD, blockMD, x, y, z), brightness);
    }

    private static int paintUnderground(ChunkMD chunkMD, int vSlice, int x, int z) {
        // Slice 3 covers y 48 to 63; the top is capped one below func_72800_K().
        int top = Math.min((vSlice << 4) + 15, chunkMD.getWorld().func_72800_K() - 1);
        // The scan stops at minY + 1 so that y - 1 never goes below minY; going down, the first
        // match is the highest open space.
        for (int y = top; y >= Math.max(vSlice << 4, chunkMD.getMinY() + 1); y--) {
            if (isOpen(chunkMD, x, y, z) && !isOpen(chunkMD, x, y - 1, z)) {
                BlockMD floor = blockAt(chunkMD, x, y - 1, z);
                // Lit from 0.5 with light 0 up to 1 with light 15.
                float brightness = 0.5f + 0.5f * chunkMD.getSavedLightValue(x, y, z) / 15f;
                return 0xFF000000 | shade(colorOf(chunkMD, floor, x, y - 1, z), brightness);
            }
        }
        return 0;
    }

    /** Whether light passes the block unhindered (air, a torch): open space, not a floor. */
    private static boolean isOpen(ChunkMD chunkMD, int x, int y, int z) {
        return chunkMD.getBlock(x, y, z).func_149717_k() == 0;
    }

    private static BlockMD blockAt(ChunkMD chunkMD, int x, int y, int z) {
        return BlockMD.get(chunkMD.getBlock(x, y, z), chunkMD.getBlockMeta(x, y, z));
    }

    private static int colorOf(ChunkMD chunkMD, BlockMD blockMD, int x, int y, int z) {
        return ModBlockDelegate.INSTANCE.getBlockColorProxy(blockMD)
                .getBlockColor(chunkMD, blockMD, chunkMD.toWorldX(x), y, chunkMD.toWorldZ(z));
    }

    /** The height of the column at world x, z; the fallback when its chunk is not known. */
    private static int heightAt(int worldX, int worldZ, int fallback) {
        ChunkMD chunkMD = ChunkRenderContext.instance().getChunkMD(ChunkCoordIntPair.func_77272_a(worldX >> 4, worldZ >> 4));
        // The fallback equals this column's height, so an unknown chunk adds no relief.
        return chunkMD == null || !chunkMD.hasChunk() ? fallback : chunkMD.getHeight(worldX, worldZ);
    }

    private static int shade(int rgb, float brightness) {
        // Brightness above 1 can push a channel past 255; toInteger clamps it.
        float[] channels = RGB.floats(rgb, 255f);
        for (int i = 0; i < 3; i++) {
            channels[i] *= brightness;
        }
        return RGB.toInteger(channels);
    }
}
