// Stand-in for Minecraft 1.7.10: the vanilla blocks, registered under their vanilla ids and names.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLeaves;
import net.minecraft.block.material.Material;

/**
 * Only ten blocks are registered here, each a plain Block except leaves, whereas Minecraft
 * registers every vanilla block, many under their own classes such as BlockGrass or BlockTorch.
 */
public class Blocks {
    public static final Block field_150350_a = register(0, "air", new Block(Material.field_151579_a).func_149713_g(0).func_149663_c("air"));
    public static final Block field_150348_b = register(1, "stone", new Block(Material.field_151576_e).func_149663_c("stone"));
    public static final Block field_150349_c = register(2, "grass", new Block(Material.field_151577_b).func_149663_c("grass"));
    public static final Block field_150346_d = register(3, "dirt", new Block(Material.field_151578_c).func_149663_c("dirt"));
    public static final Block field_150358_i = register(8, "flowing_water", new Block(Material.field_151586_h).func_149713_g(3).func_149663_c("water"));
    public static final Block field_150355_j = register(9, "water", new Block(Material.field_151586_h).func_149713_g(3).func_149663_c("water"));
    public static final Block field_150354_m = register(12, "sand", new Block(Material.field_151595_p).func_149663_c("sand"));
    /** Metadata 0 oak, 1 spruce, 2 birch (low two bits). */
    public static final Block field_150364_r = register(17, "log", new Block(Material.field_151575_d).func_149663_c("log"));
    /** Metadata 0 oak, 1 spruce, 2 birch (low two bits). */
    public static final Block field_150362_t = register(18, "leaves", new BlockLeaves().func_149713_g(1).func_149663_c("leaves"));
    public static final Block field_150478_aa = register(50, "torch", new Block(Material.field_151594_q).func_149713_g(0).func_149715_a(0.9375F).func_149663_c("torch"));

    private static Block register(int id, String name, Block block) {
        Block.field_149771_c.func_148756_a(id, name, block);
        return block;
    }
}
