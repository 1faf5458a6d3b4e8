/*
 * Holds one biome's grass, fog, foliage and water colours as hex strings, with every field marked
 * by Gson's version annotation. The integer constructors turn each colour into an RGBA hex string
 * through RGB and then hand off to the string constructor, while the copy constructor takes every
 * field from another instance. getColor picks one of the four strings by Effect, and compareTo
 * orders instances over all five fields.
 */
package journeymap.client.cartography.color;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.google.gson.annotations.Since;

import journeymap.client.model.block.BiomeMD;

public class BiomeColor implements Comparable<BiomeColor> {
    @Since(6.0)
    public String biome;

    @Since(6.0)
    public String grassColor;

    @Since(6.0)
    public String fogColor;

    @Since(6.0)
    public String foliageColor;

    @Since(6.0)
    public String waterColor;

    BiomeColor(BiomeMD biomeMD, Integer grass, Integer fog, Integer foliage, Integer water) {
        this(biomeMD.getBiomeId(), grass, fog, foliage, water);
    }

    BiomeColor(String biomeId, Integer grass, Integer fog, Integer foliage, Integer water) {
        // Each integer colour goes through RGB.toHexStringRGBA before the strings are stored.
        this(biomeId, RGB.toHexStringRGBA(grass), RGB.toHexStringRGBA(fog), RGB.toHexStringRGBA(foliage), RGB.toHexStringRGBA(water));
    }

    BiomeColor(String biomeId, String grass, String fog, String foliage, String water) {
        this.biome = biomeId;
        this.grassColor = grass;
        this.fogColor = fog;
        this.foliageColor = foliage;
        this.waterColor = water;
    }

    /**
     * The copy shares the same String references, which is harmless because Strings are immutable.
     */
    BiomeColor(BiomeColor original) {
        this.biome = original.biome;
        this.grassColor = original.grassColor;
        this.fogColor = original.fogColor;
        this.foliageColor = original.foliageColor;
        this.waterColor = original.waterColor;
    }

    public String getColor(Effect effect) {
        switch (effect) {
            case GRASS:
                return grassColor;
            case FOG:
                return fogColor;
            case FOLIAGE:
                return foliageColor;
            case WATER:
                return waterColor;
        }
        // Each of the four constants returns above. Java still needs a return after a switch over
        // an enum, so grass serves as the fallback.
        return grassColor;
    }

    @Override
    public int compareTo(BiomeColor that) {
        // Null strings sort after non-null ones, so comparing "x" with null gives a negative
        // result.
        Ordering<String> ordering = Ordering.natural().nullsLast();
        // The fields are compared in order and the first non-zero result decides. Two entries for
        // the same biome therefore fall back to grass colour, then fog, and so on.
        return ComparisonChain.start()
                .compare(this.biome, that.biome, ordering)
                .compare(this.grassColor, that.grassColor, ordering)
                .compare(this.fogColor, that.fogColor, ordering)
                .compare(this.foliageColor, that.foliageColor, ordering)
                .compare(this.waterColor, that.waterColor, ordering)
                .result();
    }

    /**
     * Each effect carries a fixed key string that getKey returns.
     */
    public enum Effect {
        GRASS("jm.colorpalette.biome.grass"),
        FOG("jm.colorpalette.biome.fog"),
        FOLIAGE("jm.colorpalette.biome.foliage"),
        WATER("jm.colorpalette.biome.water");

        final String key;

        Effect(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
