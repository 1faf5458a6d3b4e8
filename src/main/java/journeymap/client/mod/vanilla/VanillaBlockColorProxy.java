package journeymap.client.mod.vanilla;

import journeymap.api.services.Services;
import journeymap.client.cartography.color.ColorManager;
import journeymap.client.cartography.color.RGB;
import journeymap.client.mod.IBlockColorProxy;
import journeymap.client.mod.ModBlockDelegate;
import journeymap.client.model.block.BlockMD;
import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.world.BiomeColors;
import journeymap.client.world.JmBlockAccess;

import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.IIcon;

import org.jetbrains.annotations.Nullable;

/**
 * Vanilla block colouring: the average colour of the block's top texture, or of the fluid's
 * sprite tinted by the fluid's tint for water and lava; the material's map colour when there is
 * no texture. At a position, water, grass and leaves take the biomes' tints.
 */
public class VanillaBlockColorProxy implements IBlockColorProxy {
    @Override
    public int deriveBlockColor(BlockMD blockMD) {
        // A null default makes null mean there is no usable sprite, which falls back to the
        // material colour.
        Integer color = getSpriteColor(blockMD, null);
        return color == null ? getMaterialColor(blockMD) : color;
    }

    @Override
    public int deriveBlockColor(BlockMD blockMD, @Nullable ChunkMD chunkMD, int x, int y, int z) {
        Integer color = getSpriteColor(blockMD, null, chunkMD, x, y, z);
        return color == null ? getMaterialColor(blockMD) : color;
    }

    /**
     * The block's colour from the palettes, tinted by the biomes around for water, grass and the
     * leaves coloured the vanilla way (birch and spruce leaves keep their own colours).
     */
    @Override
    public int getBlockColor(ChunkMD chunkMD, BlockMD blockMD, int x, int y, int z) {
        int color = ColorManager.INSTANCE.getBlockColor(blockMD);
        Material material = blockMD.getBlock().func_149688_o();
        if (blockMD.isWater()) {
            return RGB.tint(color, BiomeColors.getAverageWaterColor(JmBlockAccess.INSTANCE, x, y, z));
        }
        if (material == Material.field_151577_b) {
            return RGB.tint(color, BiomeColors.getAverageGrassColor(JmBlockAccess.INSTANCE, x, y, z));
        }
        // Birch and spruce get other proxy instances from the delegate, so this identity check
        // leaves them untinted. Any other VanillaBlockColorProxy instance fails it too.
        if (material == Material.field_151584_j && ModBlockDelegate.INSTANCE.getBlockColorProxy(blockMD) == this) {
            return RGB.tint(color, BiomeColors.getAverageFoliageColor(JmBlockAccess.INSTANCE, x, y, z));
        }
        return color;
    }

    /**
     * The average colour (0xRRGGBB) of the block's sprite's visible pixels: the fluid sprite,
     * tinted, for water and lava, else the block's top icon; defaultColor when there is no sprite
     * or it has no pixels.
     */
    @Nullable
    public static Integer getSpriteColor(BlockMD blockMD, @Nullable Integer defaultColor) {
        IIcon icon;
        // The tint stays white unless the block is water or lava, since only fluids take a tint
        // from the client service.
        int tint = 0xFFFFFF;
        if (blockMD.isWater() || blockMD.isLava()) {
            icon = Services.CLIENT_SERVICE.getTextureAtlasSprite(blockMD);
            tint = Services.CLIENT_SERVICE.getFluidTint(blockMD);
        } else {
            icon = blockMD.getBlock().func_149691_a(1, blockMD.getMeta());
        }
        // Only an atlas sprite has pixels to average. Any other IIcon, or null, gives the default.
        Integer average = icon instanceof TextureAtlasSprite ? averageColor((TextureAtlasSprite) icon) : null;
        if (average == null) {
            return defaultColor;
        }
        return RGB.tint(average, tint);
    }

    /**
     * The sprite colour of the block at the position (world coordinates). In 1.7.10 a block's
     * icon depends only on its metadata, so this is {@link #getSpriteColor(BlockMD, Integer)}.
     */
    @Nullable
    public static Integer getSpriteColor(BlockMD blockMD, @Nullable Integer defaultColor, @Nullable ChunkMD chunkMD, int x, int y, int z) {
        return getSpriteColor(blockMD, defaultColor);
    }

    /** The colour of the block's material on vanilla maps (0xRRGGBB). */
    public static int getMaterialColor(BlockMD blockMD) {
        return blockMD.getBlock().func_149728_f(blockMD.getMeta()).field_76291_p;
    }

    /** Average of the pixels with any alpha in the first frame's full-size image; null without any. */
    @Nullable
    private static Integer averageColor(TextureAtlasSprite sprite) {
        // Zero here gives null, as when no pixel is visible.
        if (sprite.func_110970_k() == 0) {
            return null;
        }
        int[] pixels = sprite.func_147965_a(0)[0];
        // The long sums cannot overflow, whatever the image size.
        long r = 0, g = 0, b = 0;
        int count = 0;
        for (int argb : pixels) {
            // Pixels with alpha 0 are skipped so they do not pull the average.
            if ((argb >>> 24) == 0) {
                continue;
            }
            // >> binds before &, and the mask drops the bits that >> copies down from the alpha
            // byte.
            r += argb >> 16 & 0xFF;
            g += argb >> 8 & 0xFF;
            b += argb & 0xFF;
            count++;
        }
        if (count == 0) {
            return null;
        }
        // Integer division truncates: visible pixels 0xFF102030 and 0xFF314151 give 0x203040.
        return (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
    }
}
