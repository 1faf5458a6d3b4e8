// Stand-in for Minecraft 1.7.10: a biome; here its id, name, climate and colours.
package net.minecraft.world.biome;

import net.minecraft.world.ColorizerFoliage;
import net.minecraft.world.ColorizerGrass;

public class BiomeGenBase {
    private static final BiomeGenBase[] biomeList = new BiomeGenBase[256];

    public static final BiomeGenBase field_76771_b = new BiomeGenBase(0, "Ocean", 0.5F, 0.5F);
    public static final BiomeGenBase field_76772_c = new BiomeGenBase(1, "Plains", 0.8F, 0.4F);
    public static final BiomeGenBase field_76769_d = new BiomeGenBase(2, "Desert", 2.0F, 0.0F);
    /**
     * Minecraft's swamp uses fixed grass and foliage colours chosen by noise; here they follow the
     * climate.
     */
    public static final BiomeGenBase field_76780_h = new BiomeGenBase(6, "Swampland", 0.8F, 0.9F).water(0xE0FFAE);

    public String field_76791_y;
    public float field_76750_F;
    public float field_76751_G;
    /** Multiplier for the water's colour, 0xRRGGBB. */
    public int field_76759_H = 0xFFFFFF;

    public BiomeGenBase(int id, String name, float temperature, float rainfall) {
        this.field_76791_y = name;
        this.field_76750_F = temperature;
        this.field_76751_G = rainfall;
        biomeList[id] = this;
    }

    private BiomeGenBase water(int color) {
        this.field_76759_H = color;
        return this;
    }

    /** The biome with the id, or null. */
    public static BiomeGenBase func_150568_d(int id) {
        return id >= 0 && id < biomeList.length ? biomeList[id] : null;
    }

    public static BiomeGenBase[] func_150565_n() {
        return biomeList;
    }

    /** Grass colour at the position (from the climate; height is not taken into account here). */
    public int func_150558_b(int x, int y, int z) {
        return ColorizerGrass.func_77480_a(field_76750_F, field_76751_G);
    }

    /** Foliage colour at the position. */
    public int func_150571_c(int x, int y, int z) {
        return ColorizerFoliage.func_77470_a(field_76750_F, field_76751_G);
    }
}
