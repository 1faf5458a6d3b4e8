/*
 * Drives the options screen, opened with O over the fullscreen map. Controls are found by the
 * strings the font renderer drew in the last frame. Each change is checked both in the live
 * property value and in the config file written under journeymap/config. The tests cover a toggle,
 * a number box, a choice reached by scrolling, and how Close and About return to the screen they
 * came from.
 */
package journeymap.client.ui.option;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.nio.file.Files;

import journeymap.client.JourneymapClient;
import journeymap.client.ui.dialog.AutoMapPopup;
import journeymap.client.ui.dialog.about.AboutScreen;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.client.ui.waypointmanager.waypoint.CoordinatesLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The options manager, opened by the options key on the fullscreen map.
 */
class OptionsManagerTest {
    @TempDir
    static File gameDir;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    @BeforeEach
    void openOptionsOverTheMap() {
        // No screen, then J for the map, then O for the options over it.
        Minecraft.func_71410_x().func_147108_a(null);
        host.input("key J");
        host.input("key O");
    }

    private static GuiScreen screen() {
        return Minecraft.func_71410_x().field_71462_r;
    }

    /** Clicks the first string of the text drawn last frame, dx right of its start. */
    private static void click(String text, int dx) {
        // Takes the first drawn string whose text equals the given one and throws if none was
        // drawn; adding 1 to y puts the click inside the glyphs.
        FontRenderer.Drawn drawn = Minecraft.func_71410_x().field_71466_p.drawnStrings().stream()
                .filter(d -> d.text().equals(text)).findFirst().orElseThrow();
        host.input("click " + (drawn.x() + dx) + " " + (drawn.y() + 1));
    }

    private static String config(String name) throws Exception {
        // Reads the whole config file of that name, throwing if it has not been written.
        return Files.readString(new File(gameDir, "journeymap/config/" + name + ".config").toPath());
    }

    @Test
    void eachKindOfControlChangesItsOptionAndSavesIt() throws Exception {
        assertInstanceOf(OptionScreen.class, screen());
        // The first "Off" drawn belongs to the option saved as ignoreHeightmaps; clicking it
        // writes true to the core config.
        click("Off", 1);
        assertTrue(config("core").contains("\"ignoreHeightmaps\": true"));

        // The cursor goes to the end of the zoom box; the number counts once Enter is pressed.
        click("512", 60);
        // Backspace turns "512" into "51", and typing 20 makes "5120"; the property still holds
        // 512 until Enter.
        host.input("key BACK");
        host.input("type 20");
        assertEquals(512, JourneymapClient.getInstance().getFullMapProperties().zoomLevel.get());
        host.input("key RETURN");
        assertEquals(5120, JourneymapClient.getInstance().getFullMapProperties().zoomLevel.get());
        assertTrue(config("fullmap").contains("\"zoomLevel\": 5120"));
        // An emptied box, once left, shows the value again.
        click("5120", 60);
        // Four backspaces empty "5120" completely.
        for (int i = 0; i < 4; i++) {
            host.input("key BACK");
        }
        // A click near the top of the screen, away from the box, takes focus from it.
        host.input("click 200 5");
        assertEquals(5120, JourneymapClient.getInstance().getFullMapProperties().zoomLevel.get());

        // The waypoint options are further down: a click low on the scrollbar shows them.
        host.input("click 369 205");
        // Clicking the format choice moves it from "X Z Y" to the XYZ layout, saved in the
        // waypoint config.
        click("X Z Y", 1);
        assertEquals(CoordinatesLayout.XYZ, JourneymapClient.getInstance().getWaypointProperties().coordinatesFormat.get());
        assertTrue(config("waypoint").contains("\"coordinatesFormat\": \"XYZ\""));
    }

    @Test
    void closeReturnsToThePopupUnderneathAsItWas() {
        // The popup is opened over no screen, not over the options screen from @BeforeEach.
        Minecraft.func_71410_x().func_147108_a(null);
        AutoMapPopup popup = new AutoMapPopup();
        popup.display();
        // An empty input is sent so the popup has been drawn before its buttons are counted and
        // its strings looked up.
        host.input("");
        // The count shows that coming back does not add the popup's buttons a second time.
        int buttons = popup.buttons().size();
        click("Options", 1);
        assertInstanceOf(OptionScreen.class, screen());
        click("Close", 1);
        assertSame(popup, screen());
        assertEquals(buttons, popup.buttons().size());
    }

    @Test
    void aboutReturnsToTheOptionsWhichCloseToTheMap() {
        // The options screen opened in @BeforeEach, kept to check that About returns to this very
        // instance.
        GuiScreen options = screen();
        click("About", 1);
        assertInstanceOf(AboutScreen.class, screen());
        click("Options", 1);
        assertSame(options, screen());
        click("Close", 1);
        assertInstanceOf(Fullscreen.class, screen());
    }
}
