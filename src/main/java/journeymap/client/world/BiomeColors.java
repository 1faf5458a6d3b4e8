/*
 * Supplies grass, foliage and water tint lookups for map rendering. Each lookup hands a
 * biome-to-colour resolver to the block access, which works out the tint at a position.
 */
package journeymap.client.world;

import journeymap.client.model.block.BiomeMD;

public class BiomeColors
{
    /**
     * Only the grass resolver uses x and z. The foliage and water resolvers depend on the biome
     * alone.
     */
    public static final ColorResolver GRASS_COLOR_RESOLVER = (biome, x, z) -> BiomeMD.get(biome).getGrassColor(x, z);
    public static final ColorResolver FOLIAGE_COLOR_RESOLVER = (biome, x, z) -> BiomeMD.get(biome).getFoliageColor();
    public static final ColorResolver WATER_COLOR_RESOLVER = (biome, x, z) -> BiomeMD.get(biome).getWaterColor();

    /**
     * Any blending across nearby biomes happens inside getBlockTint, not here.
     */
    private static int getAverageColor(JmBlockAccess level, int worldX, int y, int worldZ, ColorResolver colorResolver) {
        return level.getBlockTint(worldX, y, worldZ, colorResolver);
    }

    public static int getAverageGrassColor(JmBlockAccess level, int worldX, int y, int worldZ) {
        return getAverageColor(level, worldX, y, worldZ, GRASS_COLOR_RESOLVER);
    }

    public static int getAverageFoliageColor(JmBlockAccess level, int worldX, int y, int worldZ) {
        return getAverageColor(level, worldX, y, worldZ, FOLIAGE_COLOR_RESOLVER);
    }

    public static int getAverageWaterColor(JmBlockAccess level, int worldX, int y, int worldZ) {
        return getAverageColor(level, worldX, y, worldZ, WATER_COLOR_RESOLVER);
    }
}
