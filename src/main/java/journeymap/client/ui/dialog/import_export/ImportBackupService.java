package journeymap.client.ui.dialog.import_export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backs up a world's map data folder before an import replaces files in it.
 */
public class ImportBackupService {

    /**
     * Zips the folder's files into WORLD_backup_TIME.zip beside it, with names relative to it.
     *
     * @return the backup, or null when the folder is missing or holds no files
     */
    public static File createBackup(File jmWorldDir) throws IOException {
        if (jmWorldDir == null || !jmWorldDir.isDirectory()) {
            return null;
        }
        final Path base = jmWorldDir.toPath();
        final List<Path> files;
        // The walk is closed by the try, since it keeps the folder open. Files in subfolders are
        // included.
        try (Stream<Path> walk = Files.walk(base)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        // A folder holding only empty subfolders also gives no backup.
        if (files.isEmpty()) {
            return null;
        }
        // Dots rather than colons in the time, as colons are not allowed in Windows file names.
        final String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        // The zip is written beside the folder, not in it, so a later backup does not contain
        // earlier ones.
        final File backup = new File(jmWorldDir.getParentFile(), jmWorldDir.getName() + "_backup_" + timestamp + ".zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(backup))) {
            for (Path file : files) {
                // Zip entry names use "/"; Windows separators are swapped, so "a\b.png" becomes
                // "a/b.png".
                zos.putNextEntry(new ZipEntry(base.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zos);
                zos.closeEntry();
            }
        }
        return backup;
    }
}
