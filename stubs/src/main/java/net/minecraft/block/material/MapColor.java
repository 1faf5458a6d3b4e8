// Stand-in for Minecraft 1.7.10: the colour a material shows on vanilla maps.
package net.minecraft.block.material;

/**
 * Only a colour; the game's MapColor also indexes each one in a shared array.
 */
public class MapColor {
    public static final MapColor field_151660_b = new MapColor(0x000000);
    public static final MapColor field_151661_c = new MapColor(0x7FB238);
    public static final MapColor field_151658_d = new MapColor(0xF7E9A3);
    public static final MapColor field_151669_i = new MapColor(0x007C00);
    public static final MapColor field_151664_l = new MapColor(0x976D4D);
    public static final MapColor field_151665_m = new MapColor(0x707070);
    public static final MapColor field_151662_n = new MapColor(0x4040FF);
    public static final MapColor field_151663_o = new MapColor(0x685332);
    public static final MapColor field_151656_f = new MapColor(0xFF0000);

    /** The colour as 0xRRGGBB. */
    public final int field_76291_p;

    public MapColor(int color) {
        this.field_76291_p = color;
    }
}
