package journeymap.client.io;

import java.io.File;
import java.io.IOException;

/**
 * Keeps archive entries inside the folder they are extracted to (no "zip slip").
 */
public final class ArchivePathGuard {
    private ArchivePathGuard() {
    }

    /**
     * Whether the entry name is a plain relative path: not empty, not absolute (nor a drive
     * letter), and without ".." parts or backslashes.
     */
    public static boolean isSafeEntryName(String name) {
        // A colon stops drive paths such as "C:x". A backslash is refused because Windows treats
        // it as a separator.
        if (name == null || name.isEmpty() || name.startsWith("/") || name.contains("\\") || name.indexOf(':') >= 0) {
            return false;
        }
        // Only whole ".." parts are refused: "a/../b" fails, while "a/..b" passes.
        for (String part : name.split("/")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The entry's file under the folder.
     *
     * @throws IOException when the name is unsafe or the file would land outside the folder
     */
    public static File resolve(File dir, String name) throws IOException {
        if (!isSafeEntryName(name)) {
            throw new IOException("Unsafe entry name: " + name);
        }
        File file = new File(dir, name);
        // The trailing separator stops a sibling folder from passing: "/w/sp2/x" does not start
        // with "/w/sp/". Canonical paths also resolve links.
        String dirPath = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return file;
    }
}
