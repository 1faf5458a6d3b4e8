// Stand-in for Minecraft 1.7.10: the vanilla blocks, registered under their vanilla ids and names.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class Blocks {
    public static final Block field_150350_a = register(0, "air", new Block(Material.field_151579_a).func_149663_c("air"));
    public static final Block field_150362_t = register(18, "leaves", new Block(Material.field_151584_j).func_149663_c("leaves"));

    private static Block register(int id, String name, Block block) {
        Block.field_149771_c.func_148756_a(id, name, block);
        return block;
    }
}
