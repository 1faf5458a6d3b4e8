/*
 * Checks what the export popup writes into a ZIP. Two dimension folders are made, each holding a
 * notes file, and the popup is opened through the import/export popup. DIM-1 is unticked, then the
 * popup's private zip-writing method is invoked by reflection with a chosen file, bypassing the
 * chooser. Finally every box is unticked to show that Export then does nothing.
 */
package journeymap.client.ui.dialog.import_export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import journeymap.client.io.FileHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export, as ImportExportPopup opens it; the file it writes once the player has picked one (the
 * Swing chooser itself needs a display).
 */
class ExportPopupTest {
    @TempDir
    static File gameDir;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    private static GuiScreen screen() {
        return Minecraft.func_71410_x().field_71462_r;
    }

    /** Clicks the open screen's button or box with the label. */
    private static void press(String label) {
        // Requiring the reset code right after the label makes this an exact match, so a label
        // that merely starts with the same text is not picked.
        GuiButton button = screen().buttons().stream().filter(b -> b.field_146126_j.startsWith(label + "\u00a7r")).findFirst().orElseThrow();
        host.input("click " + (button.field_146128_h + 1) + " " + (button.field_146129_i + 1));
    }

    @Test
    void exportWritesTheTickedFoldersAndWaypointsAndNeedsOneTicked() throws Exception {
        File jmWorldDir = FileHandler.getJMWorldDir(Minecraft.func_71410_x());
        // Each dimension folder gets a notes.txt holding the dimension's own name.
        for (String dimension : new String[]{"DIM0", "DIM-1"}) {
            new File(jmWorldDir, dimension).mkdirs();
            Files.writeString(new File(jmWorldDir, dimension + "/notes.txt").toPath(), dimension);
        }
        new ImportExportPopup().display();
        press("Export");
        ExportPopup export = assertInstanceOf(ExportPopup.class, screen());
        // The boxes open ticked, so this press drops DIM-1, and no DIM-1 entry is expected in the
        // ZIP.
        press("DIM-1");

        File zip = new File(gameDir, "export.zip");
        // createZipFile is private, so it is reached through getDeclaredMethod and setAccessible.
        Method createZipFile = ExportPopup.class.getDeclaredMethod("createZipFile", File.class);
        createZipFile.setAccessible(true);
        createZipFile.invoke(export, zip);
        Set<String> entries = new TreeSet<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().map(ZipEntry::getName).forEach(entries::add);
        }
        // The expected entries are DIM0's folders and notes plus the waypoints data; DIM-1 is
        // absent because it was unticked.
        assertEquals(Set.of("DIM0/", "DIM0/day/", "DIM0/notes.txt", "waypoints/", "waypoints/WaypointData.dat",
                "waypoints/save-data/JMPlayerSettings.dat"), entries);

        // With nothing ticked, Export leaves the popup open without asking for a file.
        press("DIM0");
        // DIM-1 was unticked earlier, so after DIM0 and waypoints no box is ticked.
        press("waypoints");
        press("Export");
        // The same popup instance must still be shown, meaning no file chooser or other screen
        // replaced it.
        assertSame(export, screen());
    }
}
