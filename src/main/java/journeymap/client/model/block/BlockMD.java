package journeymap.client.model.block;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

/**
 * Map data for one block type and metadata.
 */
public class BlockMD {
    /** One instance per block and metadata, by block id << 4 | metadata. */
    private static final Map<Integer, BlockMD> CACHE = new ConcurrentHashMap<>();

    private final Block block;
    private final int meta;
    /**
     * Flags are not part of the cache key, so flags added to the shared instance are seen by every
     * user of this block and meta.
     */
    private final EnumSet<BlockFlag> flags = EnumSet.noneOf(BlockFlag.class);

    public BlockMD(Block block, int meta) {
        this.block = block;
        this.meta = meta;
    }

    /** The map data of the block with the metadata (one instance each). */
    public static BlockMD get(Block block, int meta) {
        // meta is cut to 0..15 for both the key and the stored value, so 22 and 6 share one
        // instance. Block id 18 with meta 6 gives key 18 << 4 | 6 = 294.
        return CACHE.computeIfAbsent(Block.func_149682_b(block) << 4 | meta & 15, key -> new BlockMD(block, meta & 15));
    }

    /** The id palettes key the block by ("minecraft:stone"). */
    public String getBlockId() {
        return Block.field_149771_c.func_148750_c(block);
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

    public void addFlags(BlockFlag... flags) {
        for (BlockFlag flag : flags) {
            this.flags.add(flag);
        }
    }

    /**
     * The block's name in the player's language; its registry name when that has no translation.
     */
    public static String getBlockName(Block block) {
        String name = block.func_149732_F();
        // A name still ending in ".name" is the untranslated key. That, or null, falls back to the
        // registry name.
        if (name == null || name.endsWith(".name")) {
            name = Block.field_149771_c.func_148750_c(block);
        }
        return name;
    }

    @Override
    public String toString() {
        return "BlockMD[" + Block.field_149771_c.func_148750_c(block) + ":" + meta + ", flags=" + flags + "]";
    }
}
