package journeymap.client.ui.dialog.import_export;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import journeymap.client.io.FileHandler;
import journeymap.client.log.ChatLog;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.screens.AbstractPopupScreen;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

/**
 * Dialog for importing and exporting JourneyMap data
 */
public class ImportExportPopup extends AbstractPopupScreen {
	/**
	 * Dialog that offers export, import from a ZIP, and import from a folder, and opens the
	 * matching popup for each.
	 */
	private final IChatComponent title = new ChatComponentTranslation("jm.common.importexport_dialog");

	/** Filenames (in the save's {@code data/} dir) holding a world's default save-data to copy. */
	public static final String[] SAVE_DATA_FILES = {
		"journeymap/player_waypoints.dat",
		"journeymap/global_waypoints.dat",
		"JMPlayerSettings.dat",
		"WorldUUID.dat"
	};
	/** Relative directory within the export zip that holds the save-data files. */
	public static final String SAVE_DATA_ZIP_DIR = "waypoints/save-data/";

	public ImportExportPopup() {
		super(new ChatComponentTranslation("jm.common.importexport_dialog"));
	}

	/**
	 * Import from a ZIP and import from a folder both require a loaded world, because the data
	 * goes into that world's JourneyMap directory.
	 */
	public void func_73866_w_() {
		clearRenderables();
		layout.defaultChildLayoutSetting().alignHorizontallyCenter();

		layout.addChild(new StringWidget(title.func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer), LayoutSettings.defaults().alignHorizontallyCenter());

		LinearLayout buttonLayout = new LinearLayout(0, 0, LinearLayout.Orientation.VERTICAL);
		buttonLayout.addChild(new Button(
			0, 0,
			new ChatComponentTranslation("jm.common.importexport_dialog_export"),
			button -> new ExportPopup().display()));

		buttonLayout.addChild(new Button(
			0, 0,
			new ChatComponentTranslation("jm.common.importexport_dialog_import_zip"),
			button -> importZipFile()));

		buttonLayout.addChild(new Button(
			0, 0,
			new ChatComponentTranslation("jm.common.importexport_dialog_import_folder"),
			button -> importFolder()));

		buttonLayout.addChild(new Button(
			0, 0,
			new ChatComponentTranslation("jm.common.close"),
			button -> this.popLayer()));

		layout.addChild(buttonLayout);

		layout.visitWidgets(widget -> this.addRenderable(widget));

		super.repositionElements();
	}

	@Override
	protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
		this.renderLayoutElements(mouseX, mouseY, partialTicks);
	}

	/** Open a file chooser to select a ZIP file to import */
	private void importZipFile() {
		// Get the JourneyMap world directory
		File jmWorldDir = FileHandler.getJMWorldDir(Minecraft.func_71410_x());

		// Stops early when no world is loaded, because there would be no target directory to
		// import into.
		if (jmWorldDir == null || !jmWorldDir.exists()) {
			ChatLog.announceError("No world is currently loaded. Please load a world first.");
			return;
		}

		// Open file chooser to select ZIP file

		File screenshotsDir = new File(FileHandler.getMinecraftDirectory(), "screenshots");
		// Create screenshots directory if it doesn't exist
		if (!screenshotsDir.exists()) {
			screenshotsDir.mkdir();
		}

		JFileChooser chooser = new JFileChooser(screenshotsDir);
		chooser.setDialogTitle("Select ZIP File to Import");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileNameExtensionFilter("ZIP Files", "zip"));

		int choice = chooser.showOpenDialog(null);

		if (choice == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			File selectedFile = chooser.getSelectedFile();

			if (!selectedFile.exists()) {
				ChatLog.announceError("Selected file does not exist.");
				return;
			}

			// Verify it's a ZIP file
			if (!selectedFile.isFile() || !selectedFile.getName().toLowerCase().endsWith(".zip")) {
				ChatLog.announceError(new ChatComponentTranslation("jm.common.importexport_dialog_no_zip").func_150260_c());
				return;
			}
			// Create and show the popup
			new ImportZipPopup(selectedFile).display();
		} else {
			Journeymap.getLogger().info("Import cancelled by user");
		}
	}

	/** Open a folder chooser to select a folder to import */
	private void importFolder() {
		// Get the JourneyMap world directory
		File jmWorldDir = FileHandler.getJMWorldDir(Minecraft.func_71410_x());

		if (jmWorldDir == null || !jmWorldDir.exists()) {
			ChatLog.announceError("No world is currently loaded. Please load a world first.");
			return;
		}

		// Open folder chooser to select folder to import
		JFileChooser chooser = new JFileChooser(jmWorldDir);
		chooser.setDialogTitle("Select Folder to Import");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int choice = chooser.showOpenDialog(null);

		if (choice == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			File selectedFolder = chooser.getSelectedFile();

			if (!selectedFolder.exists() || !selectedFolder.isDirectory()) {
				ChatLog.announceError("Selected folder does not exist or is not a directory.");
				return;
			}

			// Create and show the import folder popup
			new ImportFolderPopup(selectedFolder).display();
		} else {
			Journeymap.getLogger().info("Import cancelled by user");
		}
	}

	/** Represents a dimension folder by its name and directory */
	public static class DimensionFolder {
		final String name;
		final File folder;

		DimensionFolder(String name, File folder) {
			this.name = name;
			this.folder = folder;
		}
	}
}
