/*
 * Shows a small popup with a title, a prompt and three buttons: ZIP, DAT and cancel. Picking a
 * format opens a Swing save dialog. The dialog starts in the waypoint directory and suggests a
 * timestamped file name. If the user approves a file, every waypoint and group from the two stores
 * goes to WaypointExporter. The result is then reported in chat and the log, and the popup closes
 * with true on success or false on failure. Cancelling the dialog only logs the cancellation and
 * leaves the popup open.
 */
package journeymap.client.ui.waypointmanager;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.stream.Collectors;

import journeymap.client.io.FileHandler;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.waypoint.WaypointExporter;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

/**
 * Popup dialog for choosing export format and destination when exporting all waypoints.
 * Opens a save-file dialog so the user can choose where to save the exported file.
 */
public class ExportWaypointsPopup extends PopupButtonScreen<Boolean> {
    /**
     * One component serves as both the cancel button's label and the text measured for its width.
     */
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    /**
     * The pattern has no spaces or colons, so the stamp can sit inside a default file name
     * unchanged.
     */
    private static final java.time.format.DateTimeFormatter EXPORT_DATE_FORMAT =
            java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    public ExportWaypointsPopup() {
        super(new ChatComponentTranslation("jm.waypoint.export.title"));
        // The close callback is empty, so the true/false response set on close triggers nothing
        // further here.
        setOnClosed(result -> {
        });
    }

    public void func_73866_w_() {
        // Existing renderables are cleared first so that running this setup again does not add a
        // second set of widgets.
        clearRenderables();

        layout.defaultChildLayoutSetting().alignHorizontallyCenter();

        layout.addChild(new WrappedTextWidget(title.func_150259_f().func_150255_a(new ChatStyle().func_150227_a(true)), fontRenderer)
                .setMaxWidth(200)
                .setCentered(true));

        layout.addChild(new WrappedTextWidget(new ChatComponentTranslation("jm.waypoint.export.choose_format"), fontRenderer)
                .setMaxWidth(200)
                .setCentered(true));

        LinearLayout buttons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        buttons.addChild(new Button(50, 20, new ChatComponentText("ZIP"), b -> doExport(WaypointExporter.Format.ZIP)));
        buttons.addChild(new Button(50, 20, new ChatComponentText("DAT"), b -> doExport(WaypointExporter.Format.DAT)));
        // The format buttons are a fixed 50 wide, while cancel is sized to its translated text
        // plus 14 so longer translations still fit.
        buttons.addChild(new Button(fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 14, 20, GUI_CANCEL, b -> this.func_146281_b()));

        layout.addChild(buttons);

        // Widgets are registered only after every child is in the layout, and positions are
        // computed last, once all elements exist.
        layout.visitWidgets(widget -> this.addRenderable(widget));
        repositionElements();
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    private void doExport(WaypointExporter.Format format) {
        // Only ZIP is tested, so any other format gets the ".dat" extension and the "DAT Files"
        // filter.
        String extension = format == WaypointExporter.Format.ZIP ? ".zip" : ".dat";
        String filterDesc = format == WaypointExporter.Format.ZIP ? "ZIP Files" : "DAT Files";

        // Suggest the waypoint directory as the starting location
        File waypointDir = FileHandler.getWaypointDir();
        // Falls back to a "journeymap" folder under the Minecraft directory when the waypoint
        // directory is null or missing; the trailing separator marks the path as a directory.
        String startingDir = (waypointDir != null && waypointDir.exists())
                ? waypointDir.getAbsolutePath() + File.separator
                : new File(FileHandler.getMinecraftDirectory(), "journeymap").getAbsolutePath() + File.separator;

        // The time comes from the system default zone at the moment the dialog opens.
        String timestamp = java.time.LocalDateTime.now().format(EXPORT_DATE_FORMAT);
        String defaultName = "waypoints_export_" + timestamp + extension;

        // FileNameExtensionFilter takes extensions without the leading dot
        String extNoDot = extension.startsWith(".") ? extension.substring(1) : extension;

        // Use JFileChooser for save dialog
        javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser(new File(startingDir));
        // The dialog title is fixed English text, unlike the translated labels in the popup
        // itself.
        fileChooser.setDialogTitle("Export Waypoints");
        fileChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        // Preselects startingDir plus defaultName, so accepting the dialog as-is writes the
        // timestamped file into the suggested folder.
        fileChooser.setSelectedFile(new File(startingDir, defaultName));

        javax.swing.filechooser.FileNameExtensionFilter filter =
                new javax.swing.filechooser.FileNameExtensionFilter(filterDesc, extNoDot);
        fileChooser.setFileFilter(filter);

        // A null parent means the modal dialog has no owner component; the call returns only once
        // the user approves or dismisses it.
        int result = fileChooser.showSaveDialog(null);

        // The export runs only on approval with a selected file; any other outcome falls through
        // to the cancel log.
        if (result == javax.swing.JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
            String filePath = fileChooser.getSelectedFile().getAbsolutePath();

            // Ensure correct extension
            if (!filePath.toLowerCase().endsWith(extension)) {
                filePath = filePath + extension;
            }

            try {
                Path targetPath = Paths.get(filePath);
                // Every stored waypoint is cast without a check, while groups that are not
                // WaypointGroupImpl are filtered out before the cast.
                Collection<WaypointImpl> waypoints = WaypointStore.getInstance().getAll().stream()
                        .map(wp -> (WaypointImpl) wp)
                        .collect(Collectors.toList());
                Collection<WaypointGroupImpl> groups = WaypointGroupStore.getInstance().getAll().stream()
                        .filter(g -> g instanceof WaypointGroupImpl)
                        .map(g -> (WaypointGroupImpl) g)
                        .collect(Collectors.toList());
                WaypointExporter.export(waypoints, groups, targetPath, format);
                java.io.File exportedFile = targetPath.toFile();
                // The chat message shows only the file name; the log line below records the full
                // path.
                journeymap.client.log.ChatLog.announceFile(
                        "Waypoints exported to " + exportedFile.getName(), exportedFile);
                journeymap.common.Journeymap.getLogger().info("Waypoints exported to {}", targetPath);
                setResponseAndClose(true);
            } catch (Exception e) {
                journeymap.common.Journeymap.getLogger().error("Waypoint export failed", e);
                journeymap.client.log.ChatLog.announceError("Waypoint export failed: " + e.getMessage());
                setResponseAndClose(false);
            }
        } else {
            journeymap.common.Journeymap.getLogger().info("Waypoint export cancelled by user");
        }
    }
}
