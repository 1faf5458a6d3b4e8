package journeymap.client.model.region;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import journeymap.client.model.map.MapType;
import journeymap.common.Journeymap;

/**
 * The image of one region for one map type, and the file it is saved to. Dirty while it holds
 * changes not yet written.
 */
public class ImageHolder {
    private final MapType mapType;
    private final File imageFile;
    private volatile BufferedImage image;
    private volatile boolean dirty;
    /** True while nothing has been drawn on the image. */
    public volatile boolean blank = true;

    public ImageHolder(MapType mapType, File imageFile) {
        this.mapType = mapType;
        this.imageFile = imageFile;
    }

    public boolean hasTexture() {
        return image != null;
    }

    public boolean isDirty() {
        return dirty;
    }

    public BufferedImage getImage() {
        return image;
    }

    /**
     * Writes the image to its file when it is dirty, or whenever there is one if force is set.
     *
     * @return whether it was written
     */
    public boolean writeToDisk(boolean force) {
        BufferedImage current = image;
        if (current == null || !(dirty || force)) {
            return false;
        }
        try {
            imageFile.getParentFile().mkdirs();
            ImageIO.write(current, "png", imageFile);
            dirty = false;
            return true;
        } catch (IOException e) {
            Journeymap.getLogger().error("Could not write region image {}: {}", imageFile, e.getMessage());
            return false;
        }
    }

    /** Drops the image (unsaved changes too). */
    public void clear() {
        image = null;
        dirty = false;
        blank = true;
    }

    @Override
    public String toString() {
        return "ImageHolder[" + mapType + ", " + imageFile.getName() + (dirty ? ", dirty" : "") + "]";
    }
}
