package journeymap.client.texture;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

/**
 * A region image at one level of detail, held for drawing the zoomed-out map. It is uploaded when
 * drawn, not when built, so building one off the client thread is safe.
 */
public class LodTexture {
    private final BufferedImage image;
    private DynamicTexture texture;

    public LodTexture(BufferedImage image) {
        this.image = image;
    }

    /**
     * The texture's GL id. On the render thread: the first call uploads the image and holds the
     * texture under the location.
     */
    public int getTextureId(ResourceLocation location) {
        // The upload happens once; later calls reuse the texture, whatever location they pass.
        if (texture == null) {
            texture = new DynamicTexture(image);
            Minecraft.func_71410_x().func_110434_K().func_110579_a(location, texture);
        }
        return texture.func_110552_b();
    }
}
