package journeymap.client.task.multi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import journeymap.api.v2.common.Context;
import journeymap.client.io.FileHandler;
import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.ChunkCoordIntPair;

/**
 * Builds a map image for a plugin from the region tiles saved for the world, off the client
 * thread, and hands it to the callback on the client thread (null when building fails).
 * <p>
 * Region tiles are 512 px squares, 16 px per chunk, named {@code <regionX>,<regionZ>.png} in
 * {@code DIM<dimension>/<map type>} under the world's folder ({@code DIM<dimension>/<chunkY>} for
 * the underground map). The image covers the chunks between the two corners, both included, at
 * 16 px per chunk scaled by 2^zoom; chunks with no tile stay transparent. With showGrid, chunk
 * borders are drawn over it.
 */
public class ApiImageTask implements Runnable {
    /**
     * A chunk is 16 px, and 32 chunks make a region, so one tile is 32 * 16 = 512 px.
     */
    private static final int CHUNK_PX = 16;
    private static final int REGION_CHUNKS = 32;

    private final String modId;
    private final int dimension;
    private final Context.MapType mapType;
    private final ChunkCoordIntPair startChunk;
    private final ChunkCoordIntPair endChunk;
    private final Integer chunkY;
    private final int zoom;
    private final boolean showGrid;
    private final Consumer<BufferedImage> callback;

    public ApiImageTask(String modId, int dimension, Context.MapType mapType, ChunkCoordIntPair startChunk,
                        ChunkCoordIntPair endChunk, Integer chunkY, int zoom, boolean showGrid,
                        Consumer<BufferedImage> callback) {
        this.modId = modId;
        this.dimension = dimension;
        this.mapType = mapType;
        this.startChunk = startChunk;
        this.endChunk = endChunk;
        this.chunkY = chunkY;
        this.zoom = zoom;
        this.showGrid = showGrid;
        this.callback = callback;
    }

    @Override
    public void run() {
        BufferedImage image = null;
        try {
            // Any Throwable, errors included, leaves image null, so the callback still runs.
            image = buildImage();
        } catch (Throwable t) {
            Journeymap.getLogger().error("Map image for {} failed: {}", modId, t.toString());
        }
        // An effectively final copy is needed for the lambda, because image is reassigned in the
        // try.
        BufferedImage result = image;
        Minecraft.func_71410_x().func_152344_a(() -> callback.accept(result));
    }

    private BufferedImage buildImage() throws IOException {
        // The corners may come in either order; min and max make the range inclusive both ways.
        int minX = Math.min(startChunk.field_77276_a, endChunk.field_77276_a);
        int maxX = Math.max(startChunk.field_77276_a, endChunk.field_77276_a);
        int minZ = Math.min(startChunk.field_77275_b, endChunk.field_77275_b);
        int maxZ = Math.max(startChunk.field_77275_b, endChunk.field_77275_b);
        // For example, chunks 3 to 5 give (5 - 3 + 1) * 16 = 48 px.
        int width = (maxX - minX + 1) * CHUNK_PX;
        int height = (maxZ - minZ + 1) * CHUNK_PX;
        BufferedImage full = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        File tileDir = getTileDir();
        Graphics2D g = full.createGraphics();
        // floorDiv rounds down, so chunk -1 falls in region -1, not 0, and a range crossing zero
        // reads both regions.
        for (int regionX = Math.floorDiv(minX, REGION_CHUNKS); regionX <= Math.floorDiv(maxX, REGION_CHUNKS); regionX++) {
            for (int regionZ = Math.floorDiv(minZ, REGION_CHUNKS); regionZ <= Math.floorDiv(maxZ, REGION_CHUNKS); regionZ++) {
                File tileFile = new File(tileDir, regionX + "," + regionZ + ".png");
                if (!tileFile.isFile()) {
                    continue;
                }
                // ImageIO.read answers null for a file it cannot decode, and that tile is skipped
                // like a missing one.
                BufferedImage tile = ImageIO.read(tileFile);
                if (tile == null) {
                    continue;
                }
                // The tile's top-left chunk, placed relative to the image's top-left chunk.
                int x = (regionX * REGION_CHUNKS - minX) * CHUNK_PX;
                int z = (regionZ * REGION_CHUNKS - minZ) * CHUNK_PX;
                // Negative offsets are clipped: with minX 40, region 1 starts at chunk 32, so x =
                // (32 - 40) * 16 = -128.
                g.drawImage(tile, x, z, null);
            }
        }
        g.dispose();

        // zoom 1 doubles the size and -1 halves it, so 48 px at zoom -1 becomes 24 px.
        double scale = Math.pow(2, zoom);
        // At least 1 px, because BufferedImage needs positive sides even at a strong negative
        // zoom.
        int scaledWidth = Math.max(1, (int) Math.round(width * scale));
        int scaledHeight = Math.max(1, (int) Math.round(height * scale));
        BufferedImage scaled = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
        g = scaled.createGraphics();
        // Nearest neighbour keeps each block's pixels sharp when enlarged.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(full, 0, 0, scaledWidth, scaledHeight, null);
        if (showGrid) {
            // Grey at alpha 0x80, about half transparent, so the map still shows through.
            g.setColor(new Color(0x80808080, true));
            // Using <= also draws the far edge, so n chunks take n + 1 lines.
            for (int chunk = 0; chunk <= maxX - minX + 1; chunk++) {
                int x = (int) Math.round(chunk * CHUNK_PX * scale);
                g.drawLine(x, 0, x, scaledHeight);
            }
            for (int chunk = 0; chunk <= maxZ - minZ + 1; chunk++) {
                int z = (int) Math.round(chunk * CHUNK_PX * scale);
                g.drawLine(0, z, scaledWidth, z);
            }
        }
        g.dispose();
        return scaled;
    }

    private File getTileDir() {
        File dimDir = new File(FileHandler.getJMWorldDir(Minecraft.func_71410_x()), "DIM" + dimension);
        // Underground without a chunkY falls back to a folder named after the type, like the other
        // types.
        if (mapType == Context.MapType.Underground && chunkY != null) {
            return new File(dimDir, String.valueOf(chunkY));
        }
        // The folder is the type's name in lower case, for example Underground gives underground.
        return new File(dimDir, mapType.name().toLowerCase());
    }
}
