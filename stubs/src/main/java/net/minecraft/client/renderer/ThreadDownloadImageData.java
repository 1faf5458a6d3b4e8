// Stand-in for Minecraft 1.7.10: a texture whose image is downloaded (a skin); here the image is only handed in.
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.util.ResourceLocation;

public class ThreadDownloadImageData extends SimpleTexture {
    public ThreadDownloadImageData(ResourceLocation location) {
        super(location);
    }

    /**
     * Takes the downloaded image and uploads it (the upload does nothing). The mod's HttpTextureMixin
     * injects at the head of this method, under this name.
     */
    public void setBufferedImage(BufferedImage image) {
        if (image != null) {
            TextureUtil.func_110989_a(func_110552_b(), image, false, false);
        }
    }
}
