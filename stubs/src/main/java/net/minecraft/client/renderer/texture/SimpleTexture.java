// Stand-in for Minecraft 1.7.10: a texture read from an image resource; the upload does nothing.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

/**
 * Blur and clamp are always passed as false here, while Minecraft reads them from the resource's
 * texture metadata.
 */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation field_110568_b;

    public SimpleTexture(ResourceLocation location) {
        this.field_110568_b = location;
    }

    @Override
    public void func_110551_a(IResourceManager resourceManager) throws IOException {
        func_147631_c();
        try (InputStream in = resourceManager.func_110536_a(field_110568_b).func_110527_b()) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IOException("Not an image: " + field_110568_b);
            }
            TextureUtil.func_110989_a(func_110552_b(), image, false, false);
        }
    }
}
