package journeymap.client.texture;

import java.awt.image.BufferedImage;

/**
 * The image last handed to a downloaded texture ({@code ThreadDownloadImageData}), kept by
 * HttpTextureMixin under a journeymap$-prefixed name.
 */
public interface HttpTextureAccess
{
    /**
     * Null until an image has been handed in.
     */
    BufferedImage journeymap$getBufferedImage();
}
