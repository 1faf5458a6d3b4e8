/*
 * Checks a plugin's map tile request from start to finish. The test saves a 512 by 512 day region
 * image with one red pixel into the world's map folder. It then asks the client API for a tile
 * spanning chunks -1 to 1 on row 0 at zoom 1, and ticks the host until the callback hands back an
 * image. The host is started once for the class in a temporary game directory.
 */
package journeymap.client.task.multi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import journeymap.api.client.impl.ClientAPI;
import journeymap.api.v2.common.Context;
import journeymap.client.io.FileHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.world.ChunkCoordIntPair;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A plugin's map tile request, built from the region tiles saved for the world.
 */
class ApiImageTaskTest {
    @TempDir
    static File gameDir;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    @Test
    void tileCoversTheChunksScaledByZoomWithChunksWithoutTileLeftClear() throws Exception {
        BufferedImage region = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        // Region pixel (16, 0) is the first column of chunk 1 in region 0,0, taking 16 pixels per
        // chunk in the saved image.
        region.setRGB(16, 0, 0xFFFF0000);
        File dir = new File(FileHandler.getJMWorldDir(Minecraft.func_71410_x()), "DIM0/day");
        dir.mkdirs();
        ImageIO.write(region, "png", new File(dir, "0,0.png"));

        AtomicReference<BufferedImage> result = new AtomicReference<>();
        ClientAPI.INSTANCE.requestMapTile("jmtest", 0, Context.MapType.Day, new ChunkCoordIntPair(-1, 0),
                new ChunkCoordIntPair(1, 0), null, 1, false, result::set);
        // Polls up to 200 times, 10 ms apart, ticking the host each time so the queued task can
        // run and call result::set.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            host.input("tick");
        }

        BufferedImage image = result.get();
        // Three chunks of 32 pixels each give 96 by 32, twice the 16 pixels a chunk takes in the
        // region image.
        assertEquals(96, image.getWidth());
        assertEquals(32, image.getHeight());
        // x = 10 falls in chunk -1, which lies in region -1,0 where no image was saved, so the
        // pixel stays 0 (fully transparent).
        assertEquals(0, image.getRGB(10, 0));
        // Region pixel (16, 0) maps to chunk 1's first column, doubled to tile columns 64 and 65
        // and rows 0 and 1, so (65, 1) is red while (67, 0), from the chunk's second column, is
        // clear.
        assertEquals(0xFFFF0000, image.getRGB(65, 1));
        assertEquals(0, image.getRGB(67, 0));
    }
}
