package journeymap.client.texture;

import java.awt.image.BufferedImage;

/**
 * A region image at one level of detail, held for drawing the zoomed-out map. It is uploaded when
 * drawn, not when built, so building one off the client thread is safe.
 */
public class LodTexture {
    private final BufferedImage image;

    public LodTexture(BufferedImage image) {
        this.image = image;
    }
}
