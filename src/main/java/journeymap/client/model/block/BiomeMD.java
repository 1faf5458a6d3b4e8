package journeymap.client.model.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.client.cartography.color.ColorManager;
import journeymap.client.cartography.color.RGB;

import net.minecraft.world.biome.BiomeGenBase;

/**
 * Map data for one biome: its id and the colours it gives grass, foliage and water (as the colour
 * palettes have them). One instance per biome.
 */
public class BiomeMD {
    /**
     * A concurrent map with computeIfAbsent keeps one BiomeMD per biome even when threads ask at
     * once.
     */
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
        // A biome named "Extreme Hills" gives "minecraft:extreme_hills".
        return "minecraft:" + biome.field_76791_y.toLowerCase().replace(' ', '_');
    }

    public BiomeGenBase getBiome() {
        return biome;
    }

    /** The grass colour at world x, z, from the colour palettes ({@link ColorManager#getBiomeColor}). */
    public int getGrassColor(double x, double z) {
        return RGB.hexToInt(ColorManager.INSTANCE.getBiomeColor(this).grassColor);
    }

    /**
     * The foliage colour from the colour palettes, as for grass.
     */
    public int getFoliageColor() {
        return RGB.hexToInt(ColorManager.INSTANCE.getBiomeColor(this).foliageColor);
    }

    /** The water colour: a multiplier of the water's own colour. */
    public int getWaterColor() {
        return RGB.hexToInt(ColorManager.INSTANCE.getBiomeColor(this).waterColor);
    }
}
