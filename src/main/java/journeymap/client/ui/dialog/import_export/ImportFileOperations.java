package journeymap.client.ui.dialog.import_export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

/**
 * Replaces files with imported ones. The new content goes to a temporary file beside the target,
 * which then takes the target's place, so a failed copy leaves the old file as it was.
 */
public class ImportFileOperations {

    /**
     * Replaces the target with the rest of the stream, which is left open. An image must read as
     * one, or the target is kept and an IOException is thrown.
     */
    public static void replaceFromStream(InputStream in, File target, boolean image) throws IOException {
        // Made absolute first, so a bare file name still has a parent folder.
        final File parent = target.getAbsoluteFile().getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        // The temporary file is in the target's folder, so the move stays on one file system.
        final File temp = File.createTempFile(target.getName(), ".import", parent);
        try {
            // REPLACE_EXISTING is needed: createTempFile has already made the empty file, and
            // without it the copy would fail because the file exists.
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // ImageIO.read gives null when no reader knows the format; unreadable data may throw
            // instead. Either way the target is untouched.
            if (image && ImageIO.read(temp) == null) {
                throw new IOException("Not a readable image: " + target.getName());
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temporary file is gone, so this only removes it after a
            // failure.
            Files.deleteIfExists(temp.toPath());
        }
    }

    /**
     * Replaces the target with a copy of the source, as replaceFromStream.
     */
    public static void replaceFromFile(File source, File target, boolean image) throws IOException {
        // replaceFromStream leaves the stream open, so it is closed here.
        try (InputStream in = new FileInputStream(source)) {
            replaceFromStream(in, target, image);
        }
    }
}
