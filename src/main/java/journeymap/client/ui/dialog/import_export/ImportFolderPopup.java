package journeymap.client.ui.dialog.import_export;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import journeymap.client.io.FileHandler;

/**
 * Dialog for importing JourneyMap data from a folder
 */
public class ImportFolderPopup extends ImportPopup {
	private static final String WAYPOINTS_FOLDER = "waypoints";
	/**
	 * Null when no matching save with a data/ directory exists; in that case no save-data is
	 * offered.
	 */
	private final File sourceSaveDataDir;

	protected ImportFolderPopup(File folder) {
		super(folder);
		// Locate the save whose data dir belongs to this folder, based on the folder's name.
		this.sourceSaveDataDir = findSourceSaveDataDir(folder.getName());
	}

	/**
	 * Find the save {@code data/} dir whose save name corresponds to a {@code journeymap/<dir>/}
	 * world folder name. A save named exactly {@code <dir>} is preferred; otherwise the save whose
	 * name equals {@code <dir>} or is followed in it by {@code _<suffix>} is used, the longest such
	 * save name winning.
	 *
	 * @return the matching save data dir, or {@code null} if no save matches or it has no data dir
	 */
	private static File findSourceSaveDataDir(String jmWorldDirName) {
		File savesDir = new File(FileHandler.getMinecraftDirectory(), "saves");
		// Prefer the folder name as the save directory.
		File save = new File(savesDir, jmWorldDirName);
		if (!save.isDirectory()) {
			save = null;
			// Otherwise fall back by relation (world name = save name or save name plus _<suffix>).
			File[] saves = savesDir.listFiles(File::isDirectory);
			if (saves != null) {
				for (File candidate : saves) {
					String name = candidate.getName();
					// The "_" separator stops "Foobar" from matching a save named "Foo".
					boolean matches = jmWorldDirName.equals(name) || jmWorldDirName.startsWith(name + "_");
					if (matches && (save == null || name.length() > save.getName().length())) {
						save = candidate;
					}
				}
			}
		}
		if (save == null) {
			return null;
		}
		File dataDir = new File(save, "data");
		return dataDir.isDirectory() ? dataDir : null;
	}

	/**
	 * Find the default save-data files present in this import's save data dir. Each known file is
	 * matched by name in the save's {@code data/} dir.
	 */
	private List<String> saveDataFilesToCopy() {
		List<String> files = new ArrayList<>();
		// Copying needs both ends; targetSaveDataDir is set by ImportPopup.
		if (sourceSaveDataDir == null || targetSaveDataDir == null) {
			return files;
		}
		for (String name : ImportExportPopup.SAVE_DATA_FILES) {
			if (new File(sourceSaveDataDir, name).isFile()) {
				files.add(name);
			}
		}
		return files;
	}

	@Override
	protected Set<String> scanForFolders() {
		Set<String> topLevelFolders = new TreeSet<>();
		File[] files = sourceFile.listFiles();
		if (files != null) {
			for (File file : files) {
				// Empty folders are left out, and so are folders whose listing fails, which would
				// throw an exception here.
				if (file.isDirectory() && file.listFiles().length > 0) {
					topLevelFolders.add(file.getName());
				}
			}
		}
		// A virtual "waypoints" category exists whenever there are save-data files to copy.
		if (!saveDataFilesToCopy().isEmpty()) {
			// The name is added even when the source has no waypoints folder, so that the
			// save-data files can still be selected.
			topLevelFolders.add(WAYPOINTS_FOLDER);
		}
		return topLevelFolders;
	}

	/** Count the total number of files to import (for progress calculation) */
	@Override
	protected int countTotalFiles(Set<String> selectedFolders) throws IOException {
		int count = 0;
		for (String folderName : selectedFolders) {
			File folder = new File(sourceFile, folderName);
			if (folder.exists() && folder.isDirectory()) {
				count += countFilesInFolder(folder);
			}
		}
		// The waypoints category also imports the save-data files, which are not inside sourceFile.
		if (selectedFolders.contains(WAYPOINTS_FOLDER)) {
			// Must count the same files that importFolders copies, or the progress will not reach
			// its total.
			count += saveDataFilesToCopy().size();
		}
		return count;
	}

	/** Count files in a folder recursively */
	private int countFilesInFolder(File folder) {
		int count = 0;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					count += countFilesInFolder(file);
				} else {
					count++;
				}
			}
		}
		return count;
	}

	/** Import selected folders from folder to JourneyMap world directory */
	@Override
	protected void importFolders(Set<String> selectedFolders) throws IOException {
		// Copy selected folders to JourneyMap world directory
		copySelectedFolders(sourceFile, jmWorldDir, selectedFolders);

		// Copy the save-data files into the target save data dir.
		if (selectedFolders.contains(WAYPOINTS_FOLDER)) {
			for (String name : saveDataFilesToCopy()) {
				File source = new File(sourceSaveDataDir, name);
				// Goes through copyFile, so each save-data file also advances the progress.
				copyFile(source, new File(targetSaveDataDir, name));
				onSaveDataFileImported(source.getName());
			}
		}
	}

	/** Copy selected folders from source to destination */
	private void copySelectedFolders(File sourceDir, File destDir, Set<String> selectedFolders)
		throws IOException {
		for (String folderName : selectedFolders) {
			File sourceFolder = new File(sourceDir, folderName);
			if (sourceFolder.exists() && sourceFolder.isDirectory()) {
				File destFolder = new File(destDir, folderName);
				copyFolder(sourceFolder, destFolder);
			}
		}
	}

	/** Recursively copy a folder */
	private void copyFolder(File source, File destination) throws IOException {
		if (source.isDirectory()) {
			// Create destination directory
			if (!destination.exists()) {
				// The result of mkdirs is ignored; if it fails, the error shows up later as a
				// failed file copy.
				destination.mkdirs();
			}

			// Copy all files and subfolders
			File[] files = source.listFiles();
			if (files != null) {
				for (File file : files) {
					File destFile = new File(destination, file.getName());
					if (file.isDirectory()) {
						copyFolder(file, destFile);
					} else {
						copyFile(file, destFile);
					}
				}
			}
		} else {
			// Copy single file (shouldn't happen as this is called with folders)
			copyFile(source, destination);
		}
	}

	/** Copy a single file */
	private void copyFile(File source, File destination) throws IOException {
		// Files ending in ".png" get the flag set to true, with the case of the extension ignored.
		ImportFileOperations.replaceFromFile(source, destination, destination.getName().toLowerCase().endsWith(".png") );
		onFileProcessed();
	}
}
