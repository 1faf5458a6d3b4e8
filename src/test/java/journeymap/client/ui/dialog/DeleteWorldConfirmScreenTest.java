/*
 * Walks the world list's delete flow through the mod's confirmation screen, clicking buttons found
 * by their labels. Two saves are deleted in turn: "Other" with the mod-data box pressed once, and
 * "World" with the box left as it opens. After each deletion the test checks whether the world's
 * map data folder under journeymap/data/sp survived.
 */
package journeymap.client.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiSelectWorld;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The world list's delete question, asked by the mod's confirmation with its box for the mod's
 * data of the world.
 */
class DeleteWorldConfirmScreenTest {
    @TempDir
    static File gameDir;
    private static Host host;

    /** Clicks the open screen's button whose label holds the text. */
    private static void press(String label) {
        // Takes the first button on the current screen whose label contains the text, and throws
        // if none does.
        GuiButton button = Minecraft.func_71410_x().field_71462_r.buttons().stream()
                .filter(b -> b.field_146126_j.contains(label)).findFirst().orElseThrow();
        // Adding 1 to each coordinate puts the click just inside the button's corner rather than
        // on its edge.
        host.input("click " + (button.field_146128_h + 1) + " " + (button.field_146129_i + 1));
    }

    @Test
    void yesDeletesTheSaveAndTheModDataOnlyWhileTheBoxIsTicked() throws Exception {
        // The host is started inside the test rather than in a @BeforeAll, since this class has
        // only one test.
        host = new Host(gameDir);
        host.start("Player");
        // A data folder under saves/Other makes a second save appear in the world list.
        new File(gameDir, "saves/Other/data").mkdirs();
        File otherData = new File(gameDir, "journeymap/data/sp/Other");
        otherData.mkdirs();
        File worldData = new File(gameDir, "journeymap/data/sp/World");
        host.input("menu");

        press("Other");
        press("Delete");
        assertInstanceOf(DeleteWorldConfirmScreen.class, Minecraft.func_71410_x().field_71462_r);
        // The box opens ticked, so this press unticks it, and Other's map data must survive the
        // deletion below.
        press("Also delete");
        // Confirming deletes the save and returns to the world list.
        press("Delete");
        assertInstanceOf(GuiSelectWorld.class, Minecraft.func_71410_x().field_71462_r);
        assertFalse(new File(gameDir, "saves/Other").exists());
        assertTrue(otherData.isDirectory());

        assertTrue(worldData.isDirectory());
        press("World");
        press("Delete");
        // The first Delete is the list's and the second the confirmation's; the box is left ticked
        // this time, so World's map data goes too.
        press("Delete");
        assertFalse(new File(gameDir, "saves/World").exists());
        assertFalse(worldData.exists());
        assertInstanceOf(GuiSelectWorld.class, Minecraft.func_71410_x().field_71462_r);
    }
}
