package journeymap.client.model.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.biome.BiomeGenBase;

/**
 * Map data for one biome: its id and the colours it gives grass, foliage and water. One instance
 * per biome.
 */
public class BiomeMD {
    private static final Map<BiomeGenBase, BiomeMD> CACHE = new ConcurrentHashMap<>();

    private final BiomeGenBase biome;

    private BiomeMD(BiomeGenBase biome) {
        this.biome = biome;
    }

    public static BiomeMD get(BiomeGenBase biome) {
        return CACHE.computeIfAbsent(biome, BiomeMD::new);
    }

    /** The id a palette keys the biome by: "minecraft:" and the biome's name, lower case, spaces as underscores. */
    public String getBiomeId() {
        return "minecraft:" + biome.field_76791_y.toLowerCase().replace(' ', '_');
    }

    /** The grass colour at world x, z (at sea level). */
    public int getGrassColor(double x, double z) {
        return biome.func_150558_b((int) Math.floor(x), 64, (int) Math.floor(z));
    }

    public int getFoliageColor() {
        return biome.func_150571_c(0, 64, 0);
    }

    /** The water colour: the biome's multiplier. */
    public int getWaterColor() {
        return biome.field_76759_H;
    }
}
