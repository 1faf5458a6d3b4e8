package journeymap.common.mixin.client;

import info.journeymap.shaded.it.unimi.dsi.fastutil.floats.Float2ObjectMap;
import info.journeymap.shaded.it.unimi.dsi.fastutil.floats.Float2ObjectOpenHashMap;

import java.awt.image.BufferedImage;

import journeymap.client.texture.ImageUtil;
import journeymap.client.texture.TextureAccess;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds display sizing, scaled copies and image replacement to {@link DynamicTexture}.
 * <p>
 * Shadows the {@code DynamicTexture} pixel array and its width/height fields.
 */
@Mixin(DynamicTexture.class)
public abstract class DynamicTextureMixin implements TextureAccess {

    @Shadow
    @Final
    @Mutable
    private int[] field_110566_b;

    @Shadow
    @Final
    @Mutable
    private int field_94233_j;

    @Shadow
    @Final
    @Mutable
    private int field_94234_k;

    @Shadow
    public abstract int[] func_110565_c();

    /**
     * Display size overrides. Null means the pixel width and height are reported instead.
     */
    @SuppressWarnings("Mixin")
    @Unique
    private Integer journeymap$renderWidth;
    @SuppressWarnings("Mixin")
    @Unique
    private Integer journeymap$renderHeight;


    /**
     * Scaled copies keyed by the exact float scale. A scaled copy also stores itself here under
     * its own scale.
     */
    @SuppressWarnings("Mixin")
    @Unique
    private final Float2ObjectMap<DynamicTexture> journeymap$scaledImageMap = new Float2ObjectOpenHashMap<>();

    @Override
    public int journeymap$getWidth() {
        // The override applies only while the image is valid. With no image, width and height both
        // read 0.
        if (journeymap$renderWidth != null && journeymap$hasImage()) {
            return journeymap$renderWidth;
        } else if (journeymap$hasImage()) {
            return field_94233_j;
        }
        return 0;
    }

    @Override
    public int journeymap$getHeight() {
        if (journeymap$renderHeight != null && journeymap$hasImage()) {
            return journeymap$renderHeight;
        } else if (journeymap$hasImage()) {
            return field_94234_k;
        }
        return 0;
    }

    @Override
    public void journeymap$setDisplayWidth(int width) {
        journeymap$renderWidth = width;
    }

    @Override
    public void journeymap$setDisplayHeight(int height) {
        journeymap$renderHeight = height;
    }


    /**
     * Returns a copy of this texture with its image scaled by the given factor, so that
     * scaled icons stay crisp. Copies are cached per scale.
     *
     * @param scale the scale factor
     * @return the scaled texture
     */
    @Override
    public DynamicTexture journeymap$getScaledImage(float scale) {
        if (scale == 1 || !journeymap$hasImage()) {
            return (DynamicTexture) (Object) this;
        }

        DynamicTexture scaledTexture = journeymap$scaledImageMap.get(scale);

        try {
            if (scaledTexture == null) {
                // Rebuilds an image from the pixel array, using field_94233_j as both the width
                // and the scan stride.
                BufferedImage source = new BufferedImage(field_94233_j, field_94234_k, BufferedImage.TYPE_INT_ARGB);
                source.setRGB(0, 0, field_94233_j, field_94234_k, func_110565_c(), 0, field_94233_j);
                BufferedImage img = ImageUtil.getScaledImage(scale, source, false);
                scaledTexture = new DynamicTexture(img);
                TextureAccess scaledTextureAccess = (TextureAccess) scaledTexture;

                if (journeymap$renderWidth != null) {
                    // The display size scales with the image. For example, 32 at scale 1.5 gives
                    // 48, and Math.round rounds .5 up.
                    scaledTextureAccess.journeymap$setDisplayWidth(Math.round(journeymap$renderWidth * scale));
                }
                if (journeymap$renderHeight != null) {
                    scaledTextureAccess.journeymap$setDisplayHeight(Math.round(journeymap$renderHeight * scale));
                }
                // The copy registers itself in its own map, which is why replaceImage skips the
                // texture itself when releasing.
                scaledTextureAccess.journeymap$putScale(scale, scaledTexture);
                // The copy is cached only after it is built, so a failed build leaves no entry
                // behind.
                journeymap$scaledImageMap.put(scale, scaledTexture);
            }
            return scaledTexture;
        } catch (Exception e) {
            // Failures are rethrown unchecked. Since nothing was cached, the next call retries the
            // build.
            throw new RuntimeException(e);
        }
    }

    /**
     * Used by journeymap$getScaledImage to keep track of resized images and know when to release them.
     *
     * @param scale the scale factor
     * @param tex the texture at that scale
     */
    @Override
    public void journeymap$putScale(float scale, DynamicTexture tex) {
        journeymap$scaledImageMap.put(scale, tex);
    }

    /**
     * Check if this texture is valid.
     */
    @Override
    public boolean journeymap$hasImage() {
        // Valid only with a GL id other than -1, a pixel array and a positive width.
        return ((AbstractTextureAccessor) this).journeymap$getGlTextureId() != -1 && func_110565_c() != null && field_94233_j > 0;
    }

    /**
     * Replace this texture's image with a BufferedImage, clearing scaled versions.
     *
     * @param image the new image.
     */
    @Override
    public void journeymap$replaceImage(BufferedImage image) {
        DynamicTexture self = (DynamicTexture) (Object) this;
        journeymap$scaledImageMap.values().forEach(tex -> {
            // A texture can sit in its own map (see putScale). Releasing it here would delete this
            // texture itself.
            if (tex != self) {
                tex.func_147631_c();
            }
        });
        journeymap$scaledImageMap.clear();

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        boolean released = ((AbstractTextureAccessor) this).journeymap$getGlTextureId() == -1;

        // Reallocate the pixel buffer and GL texture when released or resized
        if (released || imageWidth != field_94233_j || imageHeight != field_94234_k) {
            // Sizes are set before the buffer is allocated, so getRGB below fills exactly width ×
            // height entries. A stale, smaller buffer would overflow.
            field_94233_j = imageWidth;
            field_94234_k = imageHeight;
            field_110566_b = new int[imageWidth * imageHeight];
            TextureUtil.func_110991_a(self.func_110552_b(), imageWidth, imageHeight);
        }

        image.getRGB(0, 0, imageWidth, imageHeight, field_110566_b, 0, imageWidth);
        self.func_110564_a();
    }
}
