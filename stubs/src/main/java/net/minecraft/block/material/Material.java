// Stand-in for Minecraft 1.7.10: block materials.
package net.minecraft.block.material;

/**
 * Keeps only a map colour; the game's materials also tell solidity, liquidity, burning and
 * replacement.
 */
public class Material {
    public static final Material field_151579_a = new Material(MapColor.field_151660_b);
    public static final Material field_151577_b = new Material(MapColor.field_151661_c);
    public static final Material field_151578_c = new Material(MapColor.field_151664_l);
    public static final Material field_151575_d = new Material(MapColor.field_151663_o);
    public static final Material field_151576_e = new Material(MapColor.field_151665_m);
    public static final Material field_151586_h = new Material(MapColor.field_151662_n);
    public static final Material field_151587_i = new Material(MapColor.field_151656_f);
    public static final Material field_151584_j = new Material(MapColor.field_151669_i);
    public static final Material field_151595_p = new Material(MapColor.field_151658_d);
    public static final Material field_151594_q = new Material(MapColor.field_151660_b);

    private final MapColor mapColor;

    public Material(MapColor mapColor) {
        this.mapColor = mapColor;
    }

    public MapColor func_151565_r() {
        return mapColor;
    }
}
