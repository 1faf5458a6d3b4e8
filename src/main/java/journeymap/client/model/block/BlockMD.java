package journeymap.client.model.block;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

/**
 * Map data for one block type and metadata.
 */
public class BlockMD {
    private final Block block;
    private final int meta;

    public BlockMD(Block block, int meta) {
        this.block = block;
        this.meta = meta;
    }

    public Block getBlock() {
        return block;
    }

    public int getMeta() {
        return meta;
    }

    public boolean isLava() {
        return block.func_149688_o() == Material.field_151587_i;
    }

    public boolean isWater() {
        return block.func_149688_o() == Material.field_151586_h;
    }
}
