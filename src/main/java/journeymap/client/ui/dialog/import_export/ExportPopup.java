package journeymap.client.ui.dialog.import_export;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import journeymap.client.data.WorldData;
import journeymap.client.io.FileHandler;
import journeymap.client.log.ChatLog;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.screens.AbstractPopupScreen;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.client.waypoint.WaypointExporter;
import journeymap.common.Journeymap;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

/**
 * Popup that lets the player pick the waypoints folder and any non-empty dimension folders of the
 * current JourneyMap world directory and write them into one ZIP file.
 */
public class ExportPopup extends AbstractPopupScreen {
	private final IChatComponent title;
	private final File jmWorldDir;
	/**
	 * Each folder offered for export maps to its checkbox state; only entries that map to true are
	 * written by createZipFile.
	 */
	private final Map<File, Boolean> folderSelections = new HashMap<>();
	private final List<CheckBox> checkBoxes = new ArrayList<>();
	/**
	 * Keyed by folder name, in the order scanFolders found them, so the checkbox columns keep that
	 * order.
	 */
	private final Map<String, ImportExportPopup.DimensionFolder> dimensionFolders = new LinkedHashMap<>();

	public ExportPopup() {
		super(new ChatComponentTranslation("jm.common.importexport_export_dialog"));
		title = new ChatComponentTranslation("jm.common.importexport_export_dialog");
		// Resolved once per popup; createZipFile looks the directory up again rather than reusing
		// this field.
		jmWorldDir = FileHandler.getJMWorldDir(Minecraft.func_71410_x());
	}

	/**
	 * Rebuilds the whole layout and rescans the disk, so every folder goes back to selected and
	 * any earlier checkbox choice is lost.
	 */
	public void func_73866_w_() {
		clearRenderables();
		layout.defaultChildLayoutSetting().alignHorizontallyCenter();

		layout.addChild(new StringWidget(title.func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer), LayoutSettings.defaults().alignHorizontallyCenter());
		layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.importexport_dialog_export_summary"), fontRenderer), LayoutSettings.defaults().alignHorizontallyCenter());

		scanFolders(jmWorldDir);

		// The list is refilled by addCheckBox below, so it is cleared here to avoid keeping
		// checkboxes from an earlier build.
		checkBoxes.clear();

		// Row holding the dimension checkbox columns
		LinearLayout horizontalLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

		// First dimension column
		LinearLayout firstColumn = new LinearLayout(0, 0, LinearLayout.Orientation.VERTICAL);

		// Only a folder literally named "waypoints" gets its own checkbox, and at most one such
		// checkbox is added.
		for (File folder : folderSelections.keySet()) {
			if (folder.getName().equals("waypoints")) {
				CheckBox waypointCheckBox = addCheckBox(folder);
				layout.addChild(waypointCheckBox);
				layout.addChild(new SpacerElement(0, 0));
				break;
			}
		}

		// Dimensions header
		layout.addChild(new StringWidget(new ChatComponentTranslation("jm.waypoint.dimensions").func_150255_a(new ChatStyle().func_150228_d(true)), fontRenderer), LayoutSettings.defaults().alignHorizontallyCenter());

		// Dimension checkboxes: max 7 per column
		List<ImportExportPopup.DimensionFolder> dimFoldersList = new ArrayList<>(dimensionFolders.values());
		int totalDimensions = dimFoldersList.size();
		int dimensionsInCurrentColumn = 0;

		// Put first column in horizontal layout
		horizontalLayout.addChild(firstColumn);

		LinearLayout currentVerticalLayout = firstColumn;

		for (int i = 0; i < totalDimensions; i++) {
			ImportExportPopup.DimensionFolder dimFolder = dimFoldersList.get(i);

			// Create new column when needed
			if (dimensionsInCurrentColumn >= 7) {
				dimensionsInCurrentColumn = 0;
				currentVerticalLayout = new LinearLayout(0, 0, LinearLayout.Orientation.VERTICAL);
				horizontalLayout.addChild(currentVerticalLayout);
			}

			CheckBox dimCheckBox = addCheckBox(dimFolder.folder);
			currentVerticalLayout.addChild(dimCheckBox);
			dimensionsInCurrentColumn++;
		}

		layout.addChild(horizontalLayout);

		// Buttons
		LinearLayout buttonLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
		buttonLayout.addChild(new Button(
			0, 0,
			new ChatComponentTranslation("jm.common.importexport_export_button"),
			button -> exportSelectedFolders()));

		buttonLayout.addChild(new Button(
			0, 0,
			new ChatComponentTranslation("jm.common.close"),
			button -> this.popLayer()));

		layout.addChild(buttonLayout);

		// Widgets are registered only after the full tree is built, so anything added to the
		// layout later will not be rendered.
		layout.visitWidgets(widget -> this.addRenderable(widget));

		super.repositionElements();
	}

	@Override
	protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
		this.renderLayoutElements(mouseX, mouseY, partialTicks);
	}

	/**
	 * Add a checkbox for a folder
	 */
	private CheckBox addCheckBox(File folder) {
		String folderName = folder.getName();
		// Starts checked to match the true that scanFolders stores, and each toggle writes the new
		// state back into folderSelections.
		CheckBox checkBox = new CheckBox(folderName, true, button -> {
			boolean toggled = ((CheckBox) button).getToggled();
			folderSelections.put(folder, toggled);
		});

		checkBoxes.add(checkBox);
		return checkBox;
	}

	/**
	 * Export the selected folders to a ZIP file
	 */
	private void exportSelectedFolders() {
		// Check if at least one folder is selected
		boolean anySelected = false;
		// With no folder selected the popup stays open and nothing is written; the only sign of
		// this is a log warning.
		for (Boolean selected : folderSelections.values()) {
			if (selected) {
				anySelected = true;
				break;
			}
		}

		if (!anySelected) {
			Journeymap.getLogger().warn("No folders selected for export");
			return;
		}

		// Open file chooser to select where to save the ZIP file
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
		String timestamp = dateFormat.format(new Date());

		// Default filename
		String worldName = "unknown";
		Minecraft mc = Minecraft.func_71410_x();
		if (mc.field_71441_e != null) {
			// Runs of non-word characters become "~", so for example "My World!" turns into
			// "My~World~" in the default file name.
			worldName = WorldData.getWorldName(mc).replaceAll("\\W+", "~");
		}
		String defaultFileName = "journeymap_export_" + worldName + "_" + timestamp + ".zip";

		File screenshotsDir = new File(FileHandler.getMinecraftDirectory(), "screenshots");

		// Create screenshots directory if it doesn't exist
		if (!screenshotsDir.exists()) {
			// The chooser opens in the game's screenshots directory, so that directory is created
			// if it is missing.
			screenshotsDir.mkdir();
		}

		JFileChooser chooser = new JFileChooser(screenshotsDir);
		chooser.setDialogTitle("Export JourneyMap Data");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(new File(screenshotsDir, defaultFileName));
		chooser.setFileFilter(new FileNameExtensionFilter("ZIP Files", "zip"));

		// A null parent means the Swing dialog is not attached to any window, and the call blocks
		// until the player closes it.
		int choice = chooser.showSaveDialog(null);

		if (choice == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			String result = chooser.getSelectedFile().getAbsolutePath();

			// Ensure .zip extension
			File fileToSave;
			// The extension check ignores case, so "a.ZIP" is kept as it is, while "a" is saved as
			// "a.zip".
			if (!result.toLowerCase().endsWith(".zip")) {
				fileToSave = new File(result + ".zip");
			} else {
				fileToSave = new File(result);
			}

			// Create the zip file
			try {
				createZipFile(fileToSave);
				ChatLog.announceFile("JourneyMap data exported to " + fileToSave, fileToSave);
				Journeymap.getLogger().info("JourneyMap data exported to " + fileToSave.getAbsolutePath());
			} catch (IOException e) {
				Journeymap.getLogger().error("Error exporting JourneyMap data: " + e.getMessage(), e);
				ChatLog.announceError("Error exporting JourneyMap data: " + e.getMessage());
			}
		} else {
			Journeymap.getLogger().info("Export cancelled by user");
		}

		// The popup closes after a success, a failure or a cancel alike.
		this.popLayer();
	}

	/**
	 * When the waypoints folder has no {@code WaypointData.dat} on disk, write a
	 * {@code waypoints/WaypointData.dat} entry built from the loaded waypoint and group stores,
	 * leaving out global overlay waypoints and groups.
	 */
	static void synthesizeWaypointDataIfMissing(ZipOutputStream zos, File waypointsFolder) throws IOException {
		File datOnDisk = new File(waypointsFolder, "WaypointData.dat");
		if (datOnDisk.exists()) {
			return;
		}
		WaypointStore store = WaypointStore.getInstance();
		WaypointGroupStore groupStore = WaypointGroupStore.getInstance();

		List<WaypointImpl> selfWaypoints = store.getAll().stream()
			.filter(wp -> !store.isGlobalOverlayWaypoint(wp.getGuid()))
			.map(wp -> (WaypointImpl) wp)
			.collect(Collectors.toList());
		List<WaypointGroupImpl> selfGroups = groupStore.getAll().stream()
			.filter(g -> !groupStore.isGlobalOverlayGroup(g.getGuid()))
			.filter(g -> g instanceof WaypointGroupImpl)
			.map(g -> (WaypointGroupImpl) g)
			.collect(Collectors.toList());

		zos.putNextEntry(new ZipEntry("waypoints/WaypointData.dat"));
		WaypointExporter.writeDat(selfWaypoints, selfGroups, zos);
		zos.closeEntry();
	}

	/**
	 * Creates a ZIP file containing the selected folders
	 */
	private void createZipFile(File zipFile) throws IOException {
		// Both streams are closed by try-with-resources, even when an entry fails partway; in that
		// case a partial ZIP is left behind.
		try (FileOutputStream fos = new FileOutputStream(zipFile);
		     ZipOutputStream zos = new ZipOutputStream(fos)) {

			// Entry names inside the ZIP are relative to this directory, for example
			// "waypoints/..." or "<dimension>/...".
			File baseDir = FileHandler.getJMWorldDir(Minecraft.func_71410_x());

			for (Map.Entry<File, Boolean> entry : folderSelections.entrySet()) {
				if (entry.getValue()) {
					File folder = entry.getKey();

					// Check if this folder is a dimension folder
					boolean isDimensionFolder = false;
					// Identity is decided by File.equals, so only the exact File objects found by
					// scanFolders count as dimension folders.
					for (ImportExportPopup.DimensionFolder dimFolder : dimensionFolders.values()) {
						if (dimFolder.folder.equals(folder)) {
							isDimensionFolder = true;
							break;
						}
					}

					// Add the folder and its contents (pass flag for dimension folders)
					addFolderToZip(zos, folder, baseDir, isDimensionFolder);

					// Add the waypoint data and the known save-data files to the waypoints folder
					// (targeted copies of specific files, never an entire data dir).
					if (folder.getName().equals("waypoints")) {
						// These run after the folder itself has been copied, so "waypoints/" and
						// any WaypointData.dat on disk are already in the ZIP.
						synthesizeWaypointDataIfMissing(zos, folder);
						addSaveDataToZip(zos);
					}
				}
			}
		}
	}

	/**
	 * Add the world's save-data files into the export's waypoints folder. Only the known
	 * {@link ImportExportPopup#SAVE_DATA_FILES} are copied, each only if it exists. Does nothing
	 * unless the game is running in single-player.
	 */
	private void addSaveDataToZip(ZipOutputStream zos) throws IOException {
		Minecraft mc = Minecraft.func_71410_x();
		// The integrated server, and with it the save's data directory, exists only in
		// single-player.
		if (!mc.func_71356_B()) {
			return;
		}
		MinecraftServer server = mc.func_71401_C();
		// Save the overworld's saved data to disk first so the copied files are current.
		server.func_71218_a(0).field_72988_C.func_75744_a();
		Path dataDir = new File(server.func_71218_a(0).func_72860_G().func_75765_b(), "data").toPath();
		for (String name : ImportExportPopup.SAVE_DATA_FILES) {
			Path file = dataDir.resolve(name);
			if (Files.isRegularFile(file)) {
				// For example "WorldUUID.dat" is stored as "waypoints/save-data/WorldUUID.dat".
				zos.putNextEntry(new ZipEntry(ImportExportPopup.SAVE_DATA_ZIP_DIR + name));
				Files.copy(file, zos);
				zos.closeEntry();
			}
		}
	}

	/**
	 * Recursively add a folder to the ZIP file
	 */
	private void addFolderToZip(ZipOutputStream zos, File folder, File baseDir, boolean isDimensionFolder)
		throws IOException {
		// Get relative path from base directory
		String folderRelativePath = getRelativePath(folder, baseDir);

		// Always create the folder entry (this will ensure empty folders are included)
		if (!folder.equals(baseDir)) {
			ZipEntry zipEntry = new ZipEntry(folderRelativePath + "/");
			zos.putNextEntry(zipEntry);
			zos.closeEntry();
		}

		// Add all files and subfolders
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				String relativePath = getRelativePath(file, baseDir);

				if (file.isDirectory()) {
					// Include a subfolder if the parent is a selected dimension folder, the subfolder
					// is explicitly selected, or it is a cache folder
					if (isDimensionFolder || folderSelections.getOrDefault(file, false) || (file.isDirectory() && file.getName().startsWith("cache")))
					{
						addFolderToZip(zos, file, baseDir, false); // Pass false since subfolders aren't
						// dimension folders
					}
				} else {
					// Add file to ZIP
					ZipEntry zipEntry = new ZipEntry(relativePath);
					zos.putNextEntry(zipEntry);

					// Read file and write to ZIP
					byte[] buffer = new byte[1024];
					FileInputStream fis = new FileInputStream(file);
					int length;
					// read returns -1 at the end of the stream; a return of 0 also ends the loop.
					while ((length = fis.read(buffer)) > 0) {
						zos.write(buffer, 0, length);
					}
					fis.close();
					zos.closeEntry();
				}
			}
		}
	}

	/**
	 * Get the relative path of a file/folder from the base directory
	 */
	private String getRelativePath(File file, File baseDir) {
		String basePath = baseDir.getAbsolutePath();
		String filePath = file.getAbsolutePath();

		// Usual case: removes the base path plus its separator, then uses forward slashes as ZIP
		// names require. For example "/jm/w/waypoints/a.dat" with base "/jm/w" becomes
		// "waypoints/a.dat".
		if (filePath.startsWith(basePath)) {
			// Also matches a sibling whose path only begins with the same text, such as base
			// "/jm/w" and file "/jm/w2/x". In that case a leading character is cut off.
			return filePath.substring(basePath.length() + 1).replace('\\', '/');
		}

		// Handle case where file might be a parent path
		File currentFile = file;
		StringBuilder relativePath = new StringBuilder(currentFile.getName());

		// Fallback: climbs toward the root until it reaches baseDir. If baseDir is never an
		// ancestor, every parent name up to the root is added to the front.
		while ((currentFile = currentFile.getParentFile()) != null) {
			if (currentFile.equals(baseDir)) {
				break;
			}
			relativePath.insert(0, currentFile.getName() + "/");
		}

		return relativePath.toString();
	}

	/**
	 * Scan the JourneyMap world directory for folders
	 */
	private void scanFolders(File jmWorldDir) {
		// Both maps are rebuilt from disk, which is why every folder starts out selected again.
		dimensionFolders.clear();
		folderSelections.clear();

		// Get the waypoints folder using FileHandler
		File waypointDir = FileHandler.getWaypointDir(jmWorldDir);
		// The waypoints folder is offered even when it is empty, unlike dimension folders.
		if (waypointDir != null) {
			folderSelections.put(waypointDir, true); // Default to selected
		}

		// Scan dimension folders
		File[] files = jmWorldDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() && !file.equals(waypointDir)) {
					// Check if it looks like a dimension folder (has files)
					if (file.listFiles().length > 0) {
						String folderName = file.getName();
						ImportExportPopup.DimensionFolder dimFolder = new ImportExportPopup.DimensionFolder(
							folderName, file);
						dimensionFolders.put(folderName, dimFolder);
						folderSelections.put(file, true); // Default to selected
					}
				}
			}
		}
	}
}
