/*
 * Checks the map images and chunk files the mod writes while one Host plays around spawn, by
 * reading the saved PNGs pixel by pixel under the world's DIM0 folder. Setup runs 200 ticks so the
 * first images exist before any test reads them; each test then changes the world, a palette or
 * the map files and ticks again before reading. The host and game directory are shared, so changes
 * such as the world palette colours carry into later tests.
 */
package journeymap.client.cartography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import journeymap.client.cartography.color.BlockStateColor;
import journeymap.client.cartography.color.ColorManager;
import journeymap.client.cartography.color.ColorPalette;
import journeymap.client.data.DataCache;
import journeymap.client.io.FileHandler;
import journeymap.client.model.block.BlockMD;
import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;
import journeymap.client.model.region.RegionImageCache;
import journeymap.client.task.main.DeleteMapTask;
import journeymap.client.ui.colorpalette.ColorPaletteScreen;
import journeymap.client.ui.dialog.AutoMapPopup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.init.Blocks;
import net.minecraft.world.chunk.Chunk;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The map made from the stand-in world around spawn: plains west of x 16, swampland east, a pond
 * at x 24, z -8, a birch tree at x -9, z 16 and a torch-lit cave at x 2..13, y 50..52, z 6..9.
 */
class MappingTest {
    /**
     * Static so one directory lives for the whole class and the host created in start uses it.
     */
    @TempDir
    static File gameDir;
    private static Host host;
    private static File dimDir;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
        // The overworld's folder in the mod's world directory; map kinds sit below it in
        // subfolders such as day, night and the numbered cave slices.
        dimDir = new File(FileHandler.getJMWorldDir(Minecraft.func_71410_x()), "DIM0");
        // An op, who may teleport: the server sends that at login.
        host.input("op Player");
        host.input("as Player");
        // These ticks let the first images and chunk files be written before any test reads them.
        host.input("tick 200");
    }

    /** The saved image's pixel (ARGB) at the block. */
    private static int pixel(String mapDir, int x, int z) throws Exception {
        // A region image covers 512 blocks a side: x >> 9 rounds down, so x -9 falls in region -1,
        // and x & 511 gives 503, its column within that image.
        BufferedImage image = ImageIO.read(new File(dimDir, mapDir + "/" + (x >> 9) + "," + (z >> 9) + ".png"));
        return image.getRGB(x & 511, z & 511);
    }

    @Test
    void ticksSaveTheDayAndNightImagesAndTheChunks() throws Exception {
        int pond = pixel("day", 24, -8);
        // Blue must exceed both red and green by more than 60; the hex value is only the failure
        // message.
        assertTrue((pond & 0xFF) > (pond >> 16 & 0xFF) + 60 && (pond & 0xFF) > (pond >> 8 & 0xFF) + 60, Integer.toHexString(pond));
        // getBlockColor gives RGB without alpha, so the alpha byte is set to match the image's
        // opaque pixel.
        int birch = 0xFF000000 | ColorManager.INSTANCE.getBlockColor(BlockMD.get(Blocks.field_150362_t, 2));
        assertEquals(birch, pixel("day", -9, 16));
        // At night the green channel of the same pixel must be lower than in daylight.
        assertTrue((pixel("night", -9, 16) & 0xFF00) < (birch & 0xFF00));
        // Stored chunk files on both sides of the origin, for chunks 0,0 and -1,-1.
        assertTrue(new File(dimDir, "chunks/c.0.0.jmc").isFile());
        assertTrue(new File(dimDir, "chunks/c.-1.-1.jmc").isFile());
    }

    @Test
    void onlyChangedChunksAreMappedAgain() throws Exception {
        Chunk changed = Minecraft.func_71410_x().field_71441_e.func_72863_F().func_73154_d(0, 0);
        // Changes one block in chunk 0,0 at column 3,3, which marks only that chunk as changed.
        changed.func_150807_a(3, changed.func_76611_b(3, 3) - 1, 3, Blocks.field_150355_j, 0);
        MapType day = MapType.from(MapType.Name.day, null, 0);
        // Zeroes the 16 × 16 area at block 32,32 of region 0,0 in memory; that chunk did not
        // change, so a remap of it would overwrite the zero that the last assertion expects.
        DataCache.INSTANCE.getImageHolder(new RegionCoord(dimDir.getParentFile(), 0, 0, 0), day).setChunkPixels(32, 32, new int[256]);
        host.input("tick 200");

        int water = pixel("day", 3, 3);
        assertTrue((water & 0xFF) > (water >> 8 & 0xFF), Integer.toHexString(water));
        assertEquals(0, pixel("day", 32, 32));
    }

    @Test
    void underCoverThePlayersUndergroundSliceShowsItsOpenSpaces() throws Exception {
        assertFalse(new File(dimDir, "3").exists());
        double surfaceY = Minecraft.func_71410_x().field_71439_g.field_70163_u;
        // Into the cave through the waypoint manager's teleport button, which sends the server's /tp.
        host.input("chat /createwaypoint Cave 8 50 7");
        host.input("key N");
        int from = Host.OUTPUT.size();
        host.input("screen");
        String teleport = Host.OUTPUT.subList(from, Host.OUTPUT.size()).stream()
                .filter(line -> line.contains("ui/img/teleport.png")).findFirst().orElseThrow();
        // The print line reads "... at X,Y ...": the text after " at " up to the next space is
        // split on the comma, and 2 is added to each so the click falls inside the button.
        String[] xy = teleport.split(" at ")[1].split(" ")[0].split(",");
        host.input("click " + (Integer.parseInt(xy[0]) + 2) + " " + (Integer.parseInt(xy[1]) + 2));
        assertEquals(50.0, Minecraft.func_71410_x().field_71439_g.field_70163_u);
        host.input("tick 200");
        // Back to the surface at spawn, so later tests sharing this host find the player where
        // they started.
        host.input("chat /tp Player 0.5 " + surfaceY + " 0.5");

        // Folder 3 appeared during the stay in the cave: a column inside the cave (x 5, z 7) has a
        // colour, z 5 lies outside its z range 6..9 and stays empty, and no folder 2 was written.
        assertNotEquals(0, pixel("3", 5, 7));
        assertEquals(0, pixel("3", 5, 5));
        assertFalse(new File(dimDir, "2").exists());
    }

    @Test
    void worldPaletteColoursWinOverTheGlobalAndDefaultOnes() throws Exception {
        ColorPaletteScreen screen = new ColorPaletteScreen(null, ColorManager.INSTANCE.getDefaultPalette(),
                ColorManager.INSTANCE.getGlobalPalette(), ColorManager.INSTANCE.getWorldPalette());
        // Sand is green in the global palette and magenta in the world palette; the world colour
        // must win.
        screen.saveBlockColors("minecraft:sand", Map.of("0", new BlockStateColor("#00ff00")), ColorPalette.Type.Global);
        screen.saveBlockColors("minecraft:sand", Map.of("0", new BlockStateColor("#ff00ff")), ColorPalette.Type.World);
        screen.saveBiomeColor("minecraft:swampland", "#ffffff", null, "#ffffff", "#ff0000", ColorPalette.Type.World);
        host.input("tick 200");

        // The pond's sand rim, in the world palette's colour shaded by the relief.
        int sand = pixel("day", 30, -8);
        // Magenta shaded by the relief keeps green at 0 and red equal to blue.
        assertEquals(0, sand >> 8 & 0xFF, Integer.toHexString(sand));
        assertEquals(sand >> 16 & 0xFF, sand & 0xFF);
        // The swamp's pond, tinted by the world palette's water colour for the biome.
        int pond = pixel("day", 24, -8);
        // Only red remains in the pond: its green and blue bytes are zero.
        assertEquals(0, pond & 0xFFFF, Integer.toHexString(pond));
        assertTrue(new File(dimDir.getParentFile(), ColorManager.FILE_NAME).isFile());

        // Dropping the biome from the world palette must take the pond off the tinted colour.
        screen.removeBiomeFromPalette("minecraft:swampland", ColorPalette.Type.World);
        host.input("tick 200");
        assertNotEquals(pond, pixel("day", 24, -8));
    }

    @Test
    void afterTheMapIsDeletedTheNextPassMapsAndStoresTheChunksAgain() throws Exception {
        // With the map deleted, the next ticks must write a coloured pond pixel and chunk 0,-1's
        // stored file again.
        DeleteMapTask.queue(false);
        host.input("tick 200");

        assertNotEquals(0, pixel("day", 24, -8));
        assertTrue(new File(dimDir, "chunks/c.0.-1.jmc").isFile());
    }

    @Test
    void automapMapsTheStoredChunksIntoAnEmptyMapFolder() throws Exception {
        // The cached region images are dropped and the day files deleted, so only the stored
        // chunks can refill the folder.
        RegionImageCache.INSTANCE.clear();
        for (File file : new File(dimDir, "day").listFiles()) {
            file.delete();
        }
        AutoMapPopup popup = new AutoMapPopup();
        popup.display();

        GuiButton start = popup.buttons().stream().filter(b -> b.field_146126_j.startsWith("Start Automap")).findFirst().orElseThrow();
        // Clicks one pixel inside the button's top-left corner; the ten ticks that follow run the
        // automap.
        host.input("click " + (start.field_146128_h + 1) + " " + (start.field_146129_i + 1));
        host.input("tick 10");

        assertTrue(Host.OUTPUT.stream().anyMatch(line -> line.startsWith("[chat] Automap done")));
        assertNotEquals(0, pixel("day", 24, -8));
        // The leaf pixel redrawn from stored chunks must have the same colour the live mapping
        // gave it.
        assertEquals(0xFF000000 | ColorManager.INSTANCE.getBlockColor(BlockMD.get(Blocks.field_150362_t, 2)), pixel("day", -9, 16));
    }
}
