/*
 * Covers both import popups without the file chooser: one built on a ZIP written by the test, and
 * one on a sibling map data folder. importAll opens a popup, clicks Import Selected and ticks the
 * host until no screen is left. playerSettingsFile makes settings bytes holding a fresh player id,
 * so each test can check afterwards that the save data was reloaded. Both tests share one host and
 * the world's map folder, set once for the class.
 */
package journeymap.client.ui.dialog.import_export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import journeymap.client.io.FileHandler;
import journeymap.common.nbt.PlayerData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The import popups as ImportExportPopup opens them once the player has picked a ZIP file or a
 * folder (the Swing chooser itself needs a display).
 */
class ImportPopupTest {
    @TempDir
    static File gameDir;
    private static Host host;
    /**
     * Read only after the host has started, because the folder belongs to the running game's
     * world.
     */
    private static File jmWorldDir;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
        jmWorldDir = FileHandler.getJMWorldDir(Minecraft.func_71410_x());
    }

    /** Clicks "Import Selected" and ticks until the import thread is done and the popup closed. */
    private static void importAll(ImportPopup popup) throws Exception {
        // Displaying first builds the popup's buttons so the lookup below can find one.
        popup.display();
        GuiButton button = popup.buttons().stream().filter(b -> b.field_146126_j.startsWith("Import Selected")).findFirst().orElseThrow();
        host.input("click " + (button.field_146128_h + 1) + " " + (button.field_146129_i + 1));
        // The import runs on its own thread and closes the popup when finished, so this waits up
        // to 200 ticks, 10 ms apart.
        for (int i = 0; i < 200 && Minecraft.func_71410_x().field_71462_r != null; i++) {
            Thread.sleep(10);
            host.input("tick");
        }
        // Fails if the popup was still open when the wait ran out.
        assertNull(Minecraft.func_71410_x().field_71462_r);
    }

    /** A JMPlayerSettings.dat knowing only the player with the id, as the server saves it. */
    private static byte[] playerSettingsFile(UUID id) throws Exception {
        PlayerData settings = new PlayerData();
        // The call's return value is unused; it is made so the id is among the players written
        // below.
        settings.getPlayer(id);
        NBTTagCompound data = new NBTTagCompound();
        settings.func_76187_b(data);
        // The settings compound is nested under the "data" key of a root compound before
        // compression.
        NBTTagCompound root = new NBTTagCompound();
        root.func_74782_a("data", data);
        return CompressedStreamTools.func_74798_a(root);
    }

    @Test
    void zipImportBacksUpThenExtractsSafeEntriesAndReloadsSaveData() throws Exception {
        // before.txt exists only before the import, so finding it in the backup proves the backup
        // ran first.
        Files.writeString(new File(jmWorldDir, "before.txt").toPath(), "old");
        UUID imported = UUID.randomUUID();
        File zip = new File(gameDir, "export.zip");
        // Four entries: an ordinary file, a region image holding non-image bytes, a path climbing
        // out with "../", and a settings file with a new id.
        Map<String, byte[]> entries = Map.of("DIM0/notes.txt", "x".getBytes(), "DIM0/day/0,0.png", "not an image".getBytes(),
                "../evil.txt", "x".getBytes(), "waypoints/save-data/JMPlayerSettings.dat", playerSettingsFile(imported));
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }

        importAll(new ImportZipPopup(zip));

        assertTrue(Host.OUTPUT.contains("[chat] Imported export.zip"));
        assertTrue(new File(jmWorldDir, "DIM0/notes.txt").isFile());
        // Mapping may have written the region's real image there; the entry was not extracted.
        File regionImage = new File(jmWorldDir, "DIM0/day/0,0.png");
        // The image entry must not have been written as given: the file is either absent or holds
        // other bytes.
        assertFalse(regionImage.exists() && Arrays.equals(Files.readAllBytes(regionImage.toPath()), "not an image".getBytes()));
        // "../evil.txt" would resolve beside the world's folder, in its parent, so nothing may
        // appear there.
        assertFalse(new File(jmWorldDir.getParentFile(), "evil.txt").exists());
        // The imported id being known shows the save data was reloaded from the extracted settings
        // file.
        assertNotNull(PlayerData.getPlayerData().getNullable(imported));
        // Backups are named World_backup_* beside the world folder; the one whose path sorts last
        // is taken.
        File latestBackup = Stream.of(jmWorldDir.getParentFile().listFiles((dir, name) -> name.startsWith("World_backup_"))).max(File::compareTo).orElseThrow();
        try (ZipFile backup = new ZipFile(latestBackup)) {
            assertNotNull(backup.getEntry("before.txt"));
        }
    }

    @Test
    void folderImportCopiesFoldersAndTheSaveDataOfTheSaveNamedAfterIt() throws Exception {
        // The source folder is Other_1 while the save holding the settings is Other; the check on
        // the imported id shows those settings were read.
        File source = new File(gameDir, "journeymap/data/sp/Other_1");
        new File(source, "DIM-1").mkdirs();
        Files.writeString(new File(source, "DIM-1/notes.txt").toPath(), "nether");
        new File(gameDir, "saves/Other/data").mkdirs();
        UUID imported = UUID.randomUUID();
        Files.write(new File(gameDir, "saves/Other/data/JMPlayerSettings.dat").toPath(), playerSettingsFile(imported));

        importAll(new ImportFolderPopup(source));

        // The dimension folder is copied from the source into the current world's map folder.
        assertEquals("nether", Files.readString(new File(jmWorldDir, "DIM-1/notes.txt").toPath()));
        assertNotNull(PlayerData.getPlayerData().getNullable(imported));
    }
}
