/*
 * Lets the player choose which top-level folders of an import source to copy into the JourneyMap
 * world directory, then runs the copy on a background thread while showing progress. One
 * widget-building method draws either the folder checkboxes with their buttons or, once
 * importStatus is Importing, a centered progress readout. importSelectedFolders switches the
 * status, suspends and stops mapping, clears caches and starts the thread. The thread backs up the
 * world directory, calls the subclass's importFolders, which reports through onFileProcessed and
 * onSaveDataFileImported, then reloads imported save data and sets Complete or Error. func_73876_c
 * polls that status, refreshes the counter and, on either result, resumes mapping and closes the
 * popup.
 */
package journeymap.client.ui.dialog.import_export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import journeymap.client.JourneymapClient;
import journeymap.client.data.DataCache;
import journeymap.client.io.FileHandler;
import journeymap.client.log.ChatLog;
import journeymap.client.model.region.RegionImageCache;
import journeymap.client.task.multi.MapPlayerTask;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.screens.AbstractPopupScreen;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.common.Journeymap;
import journeymap.common.nbt.GlobalWaypointData;
import journeymap.common.nbt.PlayerData;
import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.nbt.WorldIdData;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldSavedData;

import org.lwjgl.input.Keyboard;

public abstract class ImportPopup extends AbstractPopupScreen {
    private final IChatComponent title;
    private enum ImportStatus { Ready, Importing, Complete, Error }

    /**
     * Destination root for imported entries, and the directory ImportBackupService backs up before
     * anything is written.
     */
    protected final File jmWorldDir;
    protected final List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Folder name to chosen state; each listed folder starts as true and its checkbox callback
     * overwrites the entry, and only true entries are imported.
     */
    protected final Map<String, Boolean> importFolderSelections = new HashMap<>();
    /**
     * May be null or point at nothing; both the layout and importSelectedFolders check for that
     * and show the no-zip message instead.
     */
    protected final File sourceFile;
    /**
     * Null unless mc.func_71356_B() held at construction, and targetSaveDataDir is null with it,
     * so without a server save-data entries are skipped and reloadImportedSaveData returns at
     * once.
     */
    protected final MinecraftServer server;
    protected final File targetSaveDataDir;
    /**
     * Base file names of save-data files written during this import; reloadSavedData reloads only
     * names found here, and importSelectedFolders clears it before each run.
     */
    private final Set<String> importedSaveDataFiles = new HashSet<>();
    /**
     * Moves Ready to Importing on the UI thread, then to Complete or Error from the import thread;
     * the layout, key handling, close handling and update method all branch on it.
     */
    private ImportStatus importStatus = ImportStatus.Ready;
    /**
     * Incremented by the import thread through onFileProcessed and read by the UI, hence atomic.
     */
    private final AtomicInteger filesProcessed = new AtomicInteger(0);
    /**
     * Zero when counting failed, which the percentage code treats as 0% rather than dividing by
     * zero.
     */
    private int totalFiles = 0;
    private volatile String importError = null;
    /**
     * Remembers whether mapping ran before the import so it is restarted only in that case.
     */
    private boolean wasMapping = false;
    private StringWidget progressWidget;

    protected ImportPopup(File sourceFile) {
        super(new ChatComponentTranslation("jm.common.importexport_import_dialog"));
        this.title = new ChatComponentTranslation("jm.common.importexport_import_dialog");
        Minecraft mc = Minecraft.func_71410_x();
        this.jmWorldDir = FileHandler.getJMWorldDir(mc);
        this.sourceFile = sourceFile;
        this.server = mc.func_71356_B() ? mc.func_71401_C() : null;
        this.targetSaveDataDir = this.server != null ? new File(this.server.func_71218_a(0).func_72860_G().func_75765_b(), "data") : null;
    }

    /**
     * Builds one of two screens: while Importing, a wait message with a progress line; otherwise
     * the title, the folder checkboxes (or an error line) and the Import/Cancel buttons.
     */
    public void func_73866_w_() {
        this.clearRenderables();

        if (this.importStatus == ImportStatus.Importing) {
            super.repositionElements();
            int cx = this.layout.getX() + this.layout.jmGetWidth() / 2;
            int cy = this.layout.getY() + this.layout.getHeight() / 2;

            IChatComponent waitMsg = new ChatComponentTranslation("jm.common.importexport_import_progress");
            StringWidget waitWidget = new StringWidget(waitMsg, this.fontRenderer);
            waitWidget.setPosition(cx - this.fontRenderer.func_78256_a(waitMsg.func_150260_c()) / 2, cy - 10);
            this.addRenderable(waitWidget);

            int processed = this.filesProcessed.get();
            // Integer percentage, e.g. 37 of 150 files gives 3700 / 150 = 24%.
            int pct = (this.totalFiles > 0) ? (processed * 100 / this.totalFiles) : 0;
            // Fixed width measured from the widest expected text, so the centered position stays
            // put as the numbers grow.
            int progressWidth = this.fontRenderer.func_78256_a("99999 / 99999 (100%)");
            this.progressWidget = new StringWidget(new ChatComponentText(processed + " / " + this.totalFiles + " (" + pct + "%)"), this.fontRenderer);
            this.progressWidget.setWidth(progressWidth);
            this.progressWidget.setPosition(cx - progressWidth / 2, cy + 5);
            this.addRenderable(this.progressWidget);
            return;
        }

        this.layout.addChild(new StringWidget(this.title.func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), this.fontRenderer), LayoutSettings.defaults().alignHorizontallyCenter());
        this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.importexport_dialog_import_summary"), this.fontRenderer), LayoutSettings.defaults().alignHorizontallyCenter());

        // A missing source still gets the buttons below; Import then reports the same no-zip error
        // in chat.
        if (this.sourceFile == null || !this.sourceFile.exists()) {
            this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.importexport_dialog_no_zip").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.RED)), this.fontRenderer));
        } else {
            try {
                Set<String> folders = this.scanForFolders();
                this.checkBoxes.clear();

                if (!folders.isEmpty()) {
                    this.layout.defaultChildLayoutSetting().alignHorizontallyCenter();
                    LinearLayout horizontalLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
                    LinearLayout currentColumn = new LinearLayout(0, 0, LinearLayout.Orientation.VERTICAL);
                    horizontalLayout.addChild(currentColumn);
                    int checkboxesInCurrentColumn = 0;

                    for (String folder : folders) {
                        // Only a folder named waypoints is placed at the top as its own checkbox,
                        // above the dimensions heading; the loop stops once it is found.
                        if (!folder.equals("waypoints")) continue;
                        CheckBox cb = new CheckBox(folder, true, (btn) ->
                                this.importFolderSelections.put(folder, ((CheckBox)btn).getToggled()));
                        this.layout.addChild(cb);
                        this.layout.addChild(new SpacerElement(0, 0));
                        this.checkBoxes.add(cb);
                        this.importFolderSelections.put(folder, true);
                        break;
                    }

                    this.layout.addChild(new StringWidget(
                            new ChatComponentTranslation("jm.waypoint.dimensions").func_150255_a(new ChatStyle().func_150228_d(true)),
                            fontRenderer), LayoutSettings.defaults().alignHorizontallyCenter());

                    for (String folder : folders) {
                        if (folder.equals("waypoints")) continue;

                        // Dimension folders fill columns of seven, e.g. 15 folders give columns of
                        // 7, 7 and 1.
                        if (checkboxesInCurrentColumn >= 7) {
                            checkboxesInCurrentColumn = 0;
                            currentColumn = new LinearLayout(0, 0, LinearLayout.Orientation.VERTICAL);
                            horizontalLayout.addChild(currentColumn);
                        }

                        CheckBox checkBox = new CheckBox(folder, true, (btn) ->
                                this.importFolderSelections.put(folder, ((CheckBox)btn).getToggled()));
                        currentColumn.addChild(checkBox);
                        this.checkBoxes.add(checkBox);
                        this.importFolderSelections.put(folder, true);
                        checkboxesInCurrentColumn++;
                    }

                    this.layout.addChild(horizontalLayout);
                } else {
                    this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.importexport_dialog_no_folders").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.RED)), this.fontRenderer));
                }
            } catch (Exception e) {
                // A scan failure shows its message in red and is logged, but the buttons are still
                // added below.
                this.layout.addChild(new StringWidget(new ChatComponentText("Error scanning source: " + e.getMessage()).func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.RED)), this.fontRenderer));
                Journeymap.getLogger().error("Error scanning source: " + e.getMessage(), e);
            }
        }

        LinearLayout buttonLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        buttonLayout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.common.importexport_dialog_import_selected"), b -> this.importSelectedFolders()));
        buttonLayout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.common.cancel"), b -> this.popLayer()));
        this.layout.addChild(buttonLayout);

        // Widgets become renderables only after the whole layout is built, then the layout is
        // positioned.
        this.layout.visitWidgets((w) -> this.addRenderable(w));
        super.repositionElements();
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        this.renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    /**
     * While Importing, only the progress text is refreshed from filesProcessed; on Complete the
     * waypoints are reset, settings re-requested, mapping resumed and, if it ran before, restarted
     * with a nearby remap; on Error mapping is resumed and restarted without the waypoint reset,
     * and the message is logged and announced.
     */
    @Override
    public void func_73876_c() {
        super.func_73876_c();
        if (this.importStatus == ImportStatus.Importing && this.progressWidget != null) {
            int processed = this.filesProcessed.get();
            int pct = (this.totalFiles > 0) ? (processed * 100 / this.totalFiles) : 0;
            this.progressWidget.setMessage(new ChatComponentText(processed + " / " + this.totalFiles + " (" + pct + "%)"));
        } else if (this.importStatus == ImportStatus.Complete) {
            boolean serverManaged = JourneymapClient.getInstance().getStateHandler().isServerManagedWaypointConnection();
            WaypointHandler.getInstance().reset(serverManaged);
            JourneymapClient.getInstance().getDispatcher().sendWaypointSettingsRequest();
            JourneymapClient.getInstance().setMappingSuspended(false);
            if (this.wasMapping) {
                JourneymapClient.getInstance().startMapping();
                MapPlayerTask.forceNearbyRemap();
            }
            ChatLog.announceI18N("jm.common.importexport_dialog_import_success", this.sourceFile.getName());
            Journeymap.getLogger().info("JourneyMap data imported from " + this.sourceFile.getAbsolutePath());
            this.popLayer();
        } else if (this.importStatus == ImportStatus.Error) {
            JourneymapClient.getInstance().setMappingSuspended(false);
            if (this.wasMapping) {
                JourneymapClient.getInstance().startMapping();
            }
            Journeymap.getLogger().error("Error importing JourneyMap data: " + this.importError);
            ChatLog.announceError("Error importing JourneyMap data: " + this.importError);
            this.popLayer();
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // Escape is swallowed while Importing so the popup cannot be closed under a running import
        // thread; other keys and other states pass through.
        if (keyCode == Keyboard.KEY_ESCAPE && this.importStatus == ImportStatus.Importing) return;
        super.func_73869_a(typedChar, keyCode);
    }

    @Override
    public void func_146281_b() {
        // Mapping suspension is lifted on close except mid-import, where the import thread's
        // outcome handling resumes it instead.
        if (this.importStatus != ImportStatus.Importing) {
            if (JourneymapClient.getInstance().isMappingSuspended()) {
                Journeymap.getLogger().info("Import popup removed (status={}), clearing mapping suspension.", this.importStatus);
            }
            JourneymapClient.getInstance().setMappingSuspended(false);
        }
        super.func_146281_b();
    }

    /**
     * Validates the source and selection, counts files for the progress bar, resets per-run state,
     * suspends and stops mapping, clears cached chunk and region image data, switches to the
     * progress screen and starts the daemon import thread.
     */
    protected void importSelectedFolders() {
        if (this.sourceFile == null || !this.sourceFile.exists()) {
            ChatLog.announceError(new ChatComponentTranslation("jm.common.importexport_dialog_no_zip").func_150260_c());
            return;
        }

        // TreeSet gives the subclass the selected folders in sorted order.
        Set<String> selectedFolders = new TreeSet<>();
        for (Map.Entry<String, Boolean> entry : this.importFolderSelections.entrySet()) {
            if (entry.getValue()) selectedFolders.add(entry.getKey());
        }

        if (selectedFolders.isEmpty()) {
            ChatLog.announceError(new ChatComponentTranslation("jm.common.importexport_dialog_no_folders").func_150260_c());
            return;
        }

        try {
            // A count failure is only logged; the import still runs with a total of zero.
            this.totalFiles = this.countTotalFiles(selectedFolders);
        } catch (IOException e) {
            Journeymap.getLogger().warn("Could not count import files: " + e.getMessage());
            this.totalFiles = 0;
        }
        this.filesProcessed.set(0);
        this.importedSaveDataFiles.clear();

        // The status must be Importing before rebuildWidgets so the rebuilt screen is the progress
        // view.
        this.importStatus = ImportStatus.Importing;
        this.wasMapping = JourneymapClient.getInstance().isMapping();
        // Mapping is suspended before it is stopped, keeping it from running again while files
        // under the world directory are being replaced.
        JourneymapClient.getInstance().setMappingSuspended(true);
        if (this.wasMapping) {
            JourneymapClient.getInstance().stopMapping(false);
        }
        DataCache.INSTANCE.invalidateChunkMDCache();
        RegionImageCache.INSTANCE.clear();
        this.rebuildWidgets();

        final Set<String> foldersToImport = selectedFolders;
        // Any Throwable, including from the backup, ends the run as Error with its message, so
        // nothing thrown leaves the status stuck at Importing.
        Thread importThread = new Thread(() -> {
            try {
                File backupFile = ImportBackupService.createBackup(this.jmWorldDir);
                if (backupFile != null) {
                    Journeymap.getLogger().info("Pre-import backup created: {}", backupFile.getAbsolutePath());
                }
                this.importFolders(foldersToImport);
                this.reloadImportedSaveData();
                this.importStatus = ImportStatus.Complete;
            } catch (Throwable t) {
                this.importError = t.getMessage();
                this.importStatus = ImportStatus.Error;
            }
        }, "JM-Import");
        // As a daemon the thread does not keep the JVM alive if the game exits mid-import.
        importThread.setDaemon(true);
        importThread.start();
    }

    private void rebuildWidgets() {
        this.func_73866_w_();
    }

    /**
     * Returns the top-level folder names offered as checkboxes.
     */
    protected abstract Set<String> scanForFolders() throws IOException;
    /**
     * Supplies the progress denominator; it should count the same files for which importFolders
     * calls onFileProcessed.
     */
    protected abstract int countTotalFiles(Set<String> selectedFolders) throws IOException;
    /**
     * Runs on the import thread; it drives progress through onFileProcessed and reload through
     * onSaveDataFileImported.
     */
    protected abstract void importFolders(Set<String> selectedFolders) throws IOException;

    protected final void onFileProcessed() {
        this.filesProcessed.incrementAndGet();
    }

    protected final void onSaveDataFileImported(String fileName) {
        this.importedSaveDataFiles.add(fileName);
    }

    /**
     * Runs on the import thread after importFolders and reloads the four known save-data files,
     * each only if this import wrote it.
     */
    protected final void reloadImportedSaveData() {
        if (this.server == null || this.targetSaveDataDir == null || this.importedSaveDataFiles.isEmpty()) {
            return;
        }
        // Each name is the path, without .dat, relative to targetSaveDataDir where the matching
        // file is expected.
        this.reloadSavedData(() -> new PlayerWaypointData("journeymap/player_waypoints"), "journeymap/player_waypoints");
        this.reloadSavedData(() -> new GlobalWaypointData("journeymap/global_waypoints"), "journeymap/global_waypoints");
        this.reloadSavedData(() -> new PlayerData("JMPlayerSettings"), "JMPlayerSettings");
        this.reloadSavedData(() -> new WorldIdData("WorldUUID"), "WorldUUID");
    }

    private <T extends WorldSavedData> void reloadSavedData(Supplier<T> constructor, String name) {
        File file = new File(this.targetSaveDataDir, name + ".dat");
        // Matching is by base name, so journeymap/player_waypoints.dat is reloaded when
        // player_waypoints.dat was recorded; a missing or non-regular file is skipped.
        if (!this.importedSaveDataFiles.contains(file.getName()) || !file.isFile()) {
            return;
        }
        try {
            NBTTagCompound root;
            try (FileInputStream input = new FileInputStream(file)) {
                root = CompressedStreamTools.func_74796_a(input);
            }
            T data = constructor.get();
            // The saved object reads the compound stored under the data key of the file's root
            // tag.
            data.func_76184_a(root.func_74775_l("data"));
            // The storage belongs to the server thread; the import thread only hands the data on.
            this.server.func_152344_a(() -> this.server.func_71218_a(0).field_72988_C.func_75745_a(name, data));
        } catch (Exception e) {
            // A failure is logged for that file only; the remaining files are still reloaded and
            // the import still ends as Complete.
            Journeymap.getLogger().warn("Could not reload imported {}: {}", file.getName(), e.getMessage());
        }
    }
}
