/*
 * Maps a biome and a horizontal position to a packed colour.
 */
package journeymap.client.world;

import net.minecraft.world.biome.BiomeGenBase;

@FunctionalInterface
public interface ColorResolver {
    int getColor(BiomeGenBase biome, double x, double z);
}
