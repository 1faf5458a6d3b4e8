// Stand-in for Minecraft 1.7.10: leaves, textured by their variant (metadata's low two bits: oak, spruce, birch, jungle).
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.util.IIcon;

public class BlockLeaves extends Block {
    private static final String[] VARIANTS = {"oak", "spruce", "birch", "jungle"};

    public BlockLeaves() {
        super(Material.field_151584_j);
    }

    /** The variant's grey leaf texture (the game tints it), on every side. */
    @Override
    public IIcon func_149691_a(int side, int meta) {
        // Unlike Minecraft, this ignores fast graphics' opaque leaf textures.
        return Minecraft.func_71410_x().func_147117_R().func_110572_b("leaves_" + VARIANTS[meta & 3]);
    }
}
