package journeymap.common.helper;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.biome.BiomeGenBase;

/**
 * Biome names for display.
 */
public final class BiomeHelper {
    private BiomeHelper() {
    }

    /**
     * The name of the biome the id stands for: the registered biome whose name, lower case with
     * underscores for spaces, is the id's path ("minecraft:extreme_hills" is "Extreme Hills").
     * Biome names are not translated in this version; an unknown id gives its path.
     */
    public static String getTranslatedBiomeName(ResourceLocation biomeId) {
        // The biome list has gaps, hence the null check.
        for (BiomeGenBase biome : BiomeGenBase.func_150565_n()) {
            // Only the id's path is compared; its namespace is ignored.
            if (biome != null && biome.field_76791_y.toLowerCase().replace(' ', '_').equals(biomeId.func_110623_a())) {
                return biome.field_76791_y;
            }
        }
        return biomeId.func_110623_a();
    }
}
