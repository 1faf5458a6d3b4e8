/*
 * Clicks the fullscreen map's menu buttons at fixed screen positions after opening the map with J.
 * The host is started once and ticked 25 times before any test, and each test starts with no
 * screen open and the map freshly opened. One test deletes the current dimension's images through
 * the delete dialogs. The other opens each remaining screen and closes it with Escape.
 */
package journeymap.client.ui.fullscreen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;

import journeymap.client.data.DataCache;
import journeymap.client.io.FileHandler;
import journeymap.client.ui.colorpalette.ColorPaletteScreen;
import journeymap.client.ui.colorpalette.MobsAndPlayersColorEditor;
import journeymap.client.ui.dialog.AutoMapPopup;
import journeymap.client.ui.dialog.import_export.ImportExportPopup;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fullscreen map's menu buttons open their screens, whose main actions run from there.
 */
class FullscreenMenuTest {
    @TempDir
    static File gameDir;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
        // The extra ticks let the game run before any test, which the region image check below
        // relies on.
        host.input("tick 25");
    }

    @BeforeEach
    void openMap() {
        // Clears any screen a previous test left open, so J opens the map from the game.
        Minecraft.func_71410_x().func_147108_a(null);
        host.input("key J");
    }

    @Test
    void deleteMapDeletesTheDimensionsImages() {
        File image = new File(FileHandler.getJMWorldDir(Minecraft.func_71410_x()), "DIM0/day/0,0.png");
        // Writes the cached region images to disk so there is a file to delete.
        DataCache.INSTANCE.writeRegionImages();
        assertTrue(image.exists());
        host.input("click 50 46");    // Delete Map
        host.input("click 213 122");  // Delete Current Dimension
        host.input("click 190 142");  // Delete
        // The image is checked only after this tick, which lets the deletion take place.
        host.input("tick");
        assertFalse(image.exists());
    }

    @Test
    void theOtherButtonsOpenTheirScreens() {
        // The menu buttons sit in a column at x = 50, 22 pixels apart: 24, 46, 68, 90 and 112.
        host.input("click 50 24");
        assertInstanceOf(AutoMapPopup.class, Minecraft.func_71410_x().field_71462_r);
        // Escape returns to the map, so the next click lands on its menu again; the last assertion
        // checks the map is back.
        host.input("key ESCAPE");
        host.input("click 50 68");
        assertInstanceOf(ImportExportPopup.class, Minecraft.func_71410_x().field_71462_r);
        host.input("key ESCAPE");
        host.input("click 50 90");
        assertInstanceOf(ColorPaletteScreen.class, Minecraft.func_71410_x().field_71462_r);
        host.input("key ESCAPE");
        host.input("click 50 112");
        assertInstanceOf(MobsAndPlayersColorEditor.class, Minecraft.func_71410_x().field_71462_r);
        host.input("key ESCAPE");
        assertInstanceOf(Fullscreen.class, Minecraft.func_71410_x().field_71462_r);
    }
}
