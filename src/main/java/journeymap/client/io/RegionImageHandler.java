package journeymap.client.io;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import javax.imageio.ImageIO;

import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;
import journeymap.common.Journeymap;

/**
 * Where region images are saved: {@code DIM<dimension>/<map type>/<regionX>,<regionZ>.png} in the
 * mod's folder for the world, the map type's folder being its name ("day") or, for the underground
 * map, its slice number.
 */
public class RegionImageHandler {
    public static File getImageDir(RegionCoord rCoord, MapType mapType) {
        // Example: dimension -1, region (2, -3) and the day map give DIM-1/day/2,-3.png.
        File dimDir = new File(rCoord.worldDir, "DIM" + rCoord.dimension);
        File dir = new File(dimDir, mapType.toDirName());
        // The folders are made even when the path is only wanted for reading.
        dir.mkdirs();
        return dir;
    }

    public static File getRegionImageFile(RegionCoord rCoord, MapType mapType) {
        return new File(getImageDir(rCoord, mapType), rCoord.regionX + "," + rCoord.regionZ + ".png");
    }

    /** The image in the file; null when it is missing or unreadable. */
    @Nullable
    public static BufferedImage readRegionImage(File regionFile) {
        // A missing file is not readable, so it yields null without a log line.
        if (!regionFile.canRead()) {
            return null;
        }
        try {
            // ImageIO.read also returns null when no reader knows the file's format.
            return ImageIO.read(regionFile);
        } catch (IOException e) {
            Journeymap.getLogger().warn("Unreadable region image {}: {}", regionFile, e.getMessage());
            return null;
        }
    }
}
