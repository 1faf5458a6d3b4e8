/*
 * Reads the import source as a zip: the folders offered are the first path segments of entry
 * names, and the chosen folders are extracted into the JourneyMap world directory. Scanning,
 * counting and extraction each stream the zip once from the start with ZipInputStream. Entries
 * under ImportExportPopup.SAVE_DATA_ZIP_DIR are written to the server's data folder and recorded
 * for reload, or dropped when there is no such folder.
 */
package journeymap.client.ui.dialog.import_export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import journeymap.client.io.ArchivePathGuard;
import journeymap.common.Journeymap;

public class ImportZipPopup extends ImportPopup
{
    protected ImportZipPopup(File zipFileToImport)
    {
        super(zipFileToImport);
    }

    @Override
    protected Set<String> scanForFolders() throws IOException
    {
        return scanZipForFolders(this.sourceFile);
    }

    /**
     * Counts only file entries that pass ArchivePathGuard.isSafeEntryName, are not dropped
     * save-data entries and start with a selected folder plus a slash, so a selected waypoints
     * matches waypoints/a.json but not waypointsOld/a.json.
     */
    @Override
    protected int countTotalFiles(Set<String> selectedFolders) throws IOException
    {
        int count = 0;
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(this.sourceFile))) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                if (!entry.isDirectory()) {
                    String filePath = entry.getName();
                    if (ArchivePathGuard.isSafeEntryName(filePath) && !this.isSkippedSaveDataEntry(filePath)) {
                        for (String folder : selectedFolders) {
                            if (filePath.startsWith(folder + "/")) {
                                count++;
                                break;
                            }
                        }
                    }
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
        return count;
    }

    @Override
    protected void importFolders(Set<String> selectedFolders) throws IOException
    {
        // The source must be a regular file ending in .zip in any letter case; otherwise the
        // thrown IOException ends the import as Error.
        if (this.sourceFile.isFile() && this.sourceFile.getName().toLowerCase().endsWith(".zip")) {
            extractZipFile(this.sourceFile, jmWorldDir, selectedFolders);
        } else {
            throw new IOException("Selected source is not a zip file.");
        }
    }

    /**
     * Keeps the text before the first slash of each accepted entry name, e.g. maps/x.png gives
     * maps; names with no slash, or starting with one, add nothing, and the TreeSet removes
     * duplicates and sorts.
     */
    private Set<String> scanZipForFolders(File zipFile) throws IOException
    {
        Set<String> topLevelFolders = new TreeSet<>();
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                String path = entry.getName();
                if (ArchivePathGuard.isSafeEntryName(path)) {
                    int firstSlashIndex = path.indexOf('/');
                    if (firstSlashIndex > 0) {
                        String topLevelFolder = path.substring(0, firstSlashIndex);
                        topLevelFolders.add(topLevelFolder);
                    }
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
        return topLevelFolders;
    }

    /**
     * Extraction uses the selection prefix test and ArchivePathGuard.resolve; an entry that fails
     * to resolve or to write is logged and skipped without stopping the import.
     */
    private void extractZipFile(File zipFile, File destDir, Set<String> selectedFolders) throws IOException
    {
        int skipped = 0;
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                String filePath = entry.getName();

                boolean shouldExtract = false;
                for (String folder : selectedFolders) {
                    if (filePath.startsWith(folder + "/") || filePath.equals(folder + "/")) {
                        shouldExtract = true;
                        break;
                    }
                }

                // Save-data directory entries are never created, and save-data files are dropped
                // entirely when there is no target data folder.
                if (shouldExtract && isSaveDataEntry(filePath) && (entry.isDirectory() || this.targetSaveDataDir == null)) {
                    shouldExtract = false;
                }

                if (shouldExtract) {
                    File newFile = null;
                    try {
                        // Save-data entries go to the integrated server's data folder instead of the world dir
                        if (isSaveDataEntry(filePath)) {
                            // The SAVE_DATA_ZIP_DIR prefix is stripped so the rest of the path is
                            // resolved under targetSaveDataDir.
                            newFile = ArchivePathGuard.resolve(this.targetSaveDataDir, filePath.substring(ImportExportPopup.SAVE_DATA_ZIP_DIR.length()));
                        } else {
                            newFile = ArchivePathGuard.resolve(destDir, filePath);
                        }
                    } catch (IOException e) {
                        skipped++;
                        Journeymap.getLogger().warn("Skipping unsafe import entry {}: {}", filePath, e.getMessage());
                    }

                    if (newFile != null) {
                        if (entry.isDirectory()) {
                            newFile.mkdirs();
                        } else {
                            try {
                                // The last argument is true for names ending in .png, in any
                                // letter case.
                                ImportFileOperations.replaceFromStream(zipIn, newFile, newFile.getName().toLowerCase().endsWith(".png"));
                                if (isSaveDataEntry(filePath)) {
                                    this.onSaveDataFileImported(newFile.getName());
                                }
                            } catch (IOException e) {
                                skipped++;
                                Journeymap.getLogger().warn("Skipping unreadable import entry {}: {}", filePath, e.getMessage());
                            }
                            // Progress advances for every resolved file entry, whether its write
                            // succeeded or failed; directories do not count.
                            this.onFileProcessed();
                        }
                    }
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
        if (skipped > 0) {
            Journeymap.getLogger().warn("Import completed with {} unreadable entries skipped from {}", skipped, zipFile.getName());
        }
    }

    private static boolean isSaveDataEntry(String entryName) {
        return entryName.startsWith(ImportExportPopup.SAVE_DATA_ZIP_DIR);
    }

    /**
     * Used only by the count, so that save-data files extraction will drop are left out of the
     * total.
     */
    private boolean isSkippedSaveDataEntry(String entryName) {
        return isSaveDataEntry(entryName) && this.targetSaveDataDir == null;
    }
}
