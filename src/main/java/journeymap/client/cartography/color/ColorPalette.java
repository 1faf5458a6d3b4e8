package journeymap.client.cartography.color;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.annotations.Since;

/**
 * A set of block and biome colours: the defaults, the player's global palette or one world's.
 */
public class ColorPalette {
    public enum Type {
        Default,
        Global,
        World
    }

    /**
     * Saved to the file with the colours, so a palette read back takes its type from there.
     */
    private final Type type;

    /** Block id ("minecraft:stone") to its states' colours, by state (metadata as a string). */
    @Since(6.0)
    private final Map<String, Map<String, BlockStateColor>> blockColors = new HashMap<>();

    /** Biome id to its colours. */
    @Since(6.0)
    private final Map<String, BiomeColor> biomeColors = new HashMap<>();

    public ColorPalette(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * The block's states and their colours; empty when the palette has none for the block.
     */
    public Map<String, BlockStateColor> getAllStates(String blockId) {
        Map<String, BlockStateColor> states = blockColors.get(blockId);
        // A copy in insertion order, so edits change nothing until passed to setAllStates.
        return states == null ? new LinkedHashMap<>() : new LinkedHashMap<>(states);
    }

    /**
     * The biome's colours, or null when the palette has none for it.
     */
    public BiomeColor getBiomeColor(String biomeId) {
        return biomeColors.get(biomeId);
    }

    /**
     * The ids of the blocks the palette has colours for, in order.
     */
    public Set<String> getBlockIds() {
        // A sorted copy, in natural string order.
        return new TreeSet<>(blockColors.keySet());
    }

    /**
     * The ids of the biomes the palette has colours for, in order.
     */
    public Set<String> getBiomeIds() {
        // A sorted copy, as for blocks.
        return new TreeSet<>(biomeColors.keySet());
    }

    /**
     * Replaces the block's state colours with a copy of these.
     */
    public void setAllStates(String blockId, Map<String, BlockStateColor> states) {
        // Copied, so later edits to the caller's map do not reach the palette.
        blockColors.put(blockId, new LinkedHashMap<>(states));
    }

    public void removeBlock(String blockId) {
        blockColors.remove(blockId);
    }

    /**
     * Sets the biome's colours, each "#rrggbb" (or with alpha).
     */
    public void setBiomeColor(String biomeId, String grassColor, String fogColor, String foliageColor, String waterColor) {
        // Replaces any earlier entry for the id; a colour may be null (fog is, from ColorManager).
        biomeColors.put(biomeId, new BiomeColor(biomeId, grassColor, fogColor, foliageColor, waterColor));
    }

    public void removeBiome(String biomeId) {
        biomeColors.remove(biomeId);
    }
}
