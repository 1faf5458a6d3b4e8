// Stand-in for Minecraft 1.7.10: a block type.
package net.minecraft.block;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.init.Blocks;
import net.minecraft.util.IIcon;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.util.StatCollector;

public class Block {
    /** Every block by id and name; Blocks fills it. */
    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced();

    private final Material material;
    private String unlocalizedName = "";
    /** The block's icon, once its textures are registered; null before. */
    protected IIcon field_149761_L;
    /** How much light a block takes away passing through it: 255 stops it. */
    private int lightOpacity = 255;
    /** The light the block gives off, 0..15. */
    private int lightValue;

    /**
     * Opacity stays 255 here for every block, while Minecraft starts it at 0 for blocks that are
     * not opaque cubes.
     */
    public Block(Material material) {
        this.material = material;
    }

    public Material func_149688_o() {
        return material;
    }

    public static int func_149682_b(Block block) {
        return field_149771_c.func_148757_b(block);
    }

    /** The block with the id; air for an unknown id. */
    public static Block func_149729_e(int id) {
        Object block = field_149771_c.func_148754_a(id);
        return block == null ? Blocks.field_150350_a : (Block) block;
    }

    public Block func_149713_g(int opacity) {
        this.lightOpacity = opacity;
        return this;
    }

    /** Sets the light given off, as a share of the full 15. */
    public Block func_149715_a(float level) {
        this.lightValue = (int) (15.0F * level);
        return this;
    }

    public int func_149717_k() {
        return lightOpacity;
    }

    public int func_149750_m() {
        return lightValue;
    }

    public Block func_149663_c(String name) {
        this.unlocalizedName = name;
        return this;
    }

    public String func_149739_a() {
        return "tile." + unlocalizedName;
    }

    /** The block's name in the player's language. */
    public String func_149732_F() {
        return StatCollector.func_74838_a(func_149739_a() + ".name");
    }

    /** The colour this block with the metadata shows on vanilla maps: its material's. */
    public MapColor func_149728_f(int meta) {
        return material.func_151565_r();
    }

    /** The icon of the side (0 bottom, 1 top, 2..5 the others) for the metadata. */
    public IIcon func_149691_a(int side, int meta) {
        return field_149761_L;
    }
}
