/*
 * Declares journeymap$-prefixed accessors a texture type can expose: pixel width and height,
 * display-size setters, a get/put pair for scaled DynamicTexture objects keyed by a float, and
 * image presence and replacement.
 */
package journeymap.client.texture;

import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

public interface TextureAccess
{
    int journeymap$getWidth();

    int journeymap$getHeight();

    void journeymap$setDisplayWidth(int width);

    void journeymap$setDisplayHeight(int height);

    DynamicTexture journeymap$getScaledImage(float factor);

    void journeymap$putScale(float scale, DynamicTexture texture);

    boolean journeymap$hasImage();

    void journeymap$replaceImage(BufferedImage img);
}
