package journeymap.client.model.region;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import journeymap.client.io.RegionImageHandler;
import journeymap.client.model.map.MapType;
import journeymap.common.Journeymap;

/**
 * The image of one region for one map type, and the file it is saved to. Dirty while it holds
 * changes not yet written. The image is read from the file when first asked for, again after
 * {@link #clear()}.
 */
public class ImageHolder {
    /** A region image's edge in pixels: 32 chunks of 16 columns. */
    public static final int SIZE = 512;

    private final RegionCoord rCoord;
    private final MapType mapType;
    private final File imageFile;
    /**
     * volatile so hasTexture and isDirty can read without the lock.
     */
    private volatile BufferedImage image;
    private volatile boolean dirty;
    /** True while nothing has been drawn on the image. */
    public volatile boolean blank = true;

    public ImageHolder(RegionCoord rCoord, MapType mapType) {
        this.rCoord = rCoord;
        this.mapType = mapType;
        this.imageFile = RegionImageHandler.getRegionImageFile(rCoord, mapType);
    }

    /** Whether the image is in memory (no file is read to answer). */
    public boolean hasTexture() {
        return image != null;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** The image, read from its file if not in memory; null when there is neither. */
    public synchronized BufferedImage getImage() {
        if (image == null) {
            image = RegionImageHandler.readRegionImage(imageFile);
            // blank follows the file: an image read from it counts as drawn on.
            blank = image == null;
        }
        return image;
    }

    /**
     * Puts a chunk's 16×16 pixels (ARGB, row by row) at the pixel position in the image, made
     * blank when there was none, and marks it dirty.
     */
    public synchronized void setChunkPixels(int x, int z, int[] pixels) {
        if (getImage() == null) {
            // A fresh image is fully transparent, so chunks not yet set stay empty.
            image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        }
        // x and z must keep the 16×16 block inside the 512 image, and pixels must hold 256
        // entries, or setRGB throws.
        image.setRGB(x, z, 16, 16, pixels, 0, 16);
        blank = false;
        dirty = true;
    }

    /**
     * Writes the image to its file when it is dirty, or whenever there is one if force is set,
     * then tells the LOD tiles made from it that it changed.
     *
     * @return whether it was written
     */
    public synchronized boolean writeToDisk(boolean force) {
        BufferedImage current = image;
        if (current == null || !(dirty || force)) {
            return false;
        }
        try {
            // Makes the folders for the first image of a map type.
            imageFile.getParentFile().mkdirs();
            ImageIO.write(current, "png", imageFile);
            // Cleared only after a write succeeds, so a failed one stays dirty and is tried again.
            dirty = false;
        } catch (IOException e) {
            Journeymap.getLogger().error("Could not write region image {}: {}", imageFile, e.getMessage());
            return false;
        }
        // LOD tiles are told only after a write; a failed one leaves them as they were.
        LodChainRegistry.INSTANCE.registerRegion(mapType, rCoord.regionX, rCoord.regionZ);
        LodChainRegistry.INSTANCE.invalidate(mapType, rCoord.regionX, rCoord.regionZ, imageFile.getParentFile());
        // Each of LOD levels 1 to 7 cached for this region and map type is dropped.
        for (int lod = 1; lod <= 7; lod++) {
            LodRegionCache.INSTANCE.invalidate(rCoord, mapType, lod);
        }
        return true;
    }

    /** Drops the image (unsaved changes too). */
    public synchronized void clear() {
        // Unsaved changes are lost; the next getImage reads the file again.
        image = null;
        dirty = false;
        blank = true;
    }

    @Override
    public String toString() {
        return "ImageHolder[" + mapType + ", " + imageFile.getName() + (dirty ? ", dirty" : "") + "]";
    }
}
