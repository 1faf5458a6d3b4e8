/*
 * Lists share targets as checkable rows in a scrolling NotificationPanel, with a select-all
 * checkbox, and sends the chosen waypoints to the checked players. The panel is not a layout
 * child. A SpacerElement of the same size reserves its area, and repositionElements copies the
 * spacer's final bounds onto the panel. The panel receives clicks and is drawn separately from the
 * layout's widgets. When Share is pressed, each waypoint is encoded to NBT with the client codec
 * and one submit packet carries all of them plus the selected UUIDs.
 */
package journeymap.client.ui.waypointmanager;

import info.journeymap.shaded.com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.ColoredStringWidget;
import journeymap.client.ui.waypointmanager.notification.NotificationPanel;
import journeymap.client.ui.waypointmanager.notification.PlayerShareSlot;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.Journeymap;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.network.packets.WaypointShareTargetsResponsePacket;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class ShareWaypointPopup extends PopupButtonScreen<Boolean> {
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    private final List<String> waypointGuids;
    /**
     * Supplied by the caller and used only to show the yellow skip notice.
     */
    private final int skippedGlobalCount;
    private final List<WaypointShareTargetsResponsePacket.PlayerEntry> targets;

    /**
     * The panel and its spacer stay null when there are no targets, which is why every use of them
     * checks for null first.
     */
    private NotificationPanel<PlayerShareSlot> playerPanel;
    private List<PlayerShareSlot> slots;
    private SpacerElement playerPanelSpacer;

    public ShareWaypointPopup(String waypointGuid, List<WaypointShareTargetsResponsePacket.PlayerEntry> targets) {
        this(Collections.singletonList(waypointGuid), 0, targets);
    }

    public ShareWaypointPopup(List<String> waypointGuids, int skippedGlobalCount, List<WaypointShareTargetsResponsePacket.PlayerEntry> targets) {
        // One waypoint gets the plain title; several get the multi-share title with the count as
        // its argument.
        super(waypointGuids.size() == 1
                ? new ChatComponentTranslation("jm.waypoint.share.title")
                : new ChatComponentTranslation("jm.waypoint.share_multi.title", waypointGuids.size()));
        this.waypointGuids = waypointGuids;
        this.skippedGlobalCount = skippedGlobalCount;
        this.targets = targets;
        setOnClosed(result -> {
        });
    }

    @Override
    protected void repositionElements() {
        // With a panel present, the layout is arranged, the slots are repositioned, and the layout
        // is arranged again.
        layout.arrangeElements();
        if (playerPanel != null) {
            playerPanel.repositionSlots();
            layout.arrangeElements();
        }
        // Centres the whole layout in the rectangle from 0,0 of size field_146294_l by
        // field_146295_m.
        FrameLayout.centerInRectangle(layout, 0, 0, field_146294_l, field_146295_m);
        // The spacer's bounds are final only after centring, so the panel is sized and positioned
        // to match it here, then its slots are laid out again.
        if (playerPanel != null && playerPanelSpacer != null) {
            playerPanel.updateSize(playerPanelSpacer.jmGetWidth(), playerPanelSpacer.getHeight(), playerPanelSpacer.getX(), playerPanelSpacer.getY());
            playerPanel.repositionSlots();
        }
    }

    public void func_73866_w_() {
        clearRenderables();

        // The slots are rebuilt from targets on each call, so earlier checkbox states are not
        // kept.
        this.slots = buildSlots();

        LinearLayout headerLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        LinearLayout bottomButtonsLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        layout.addChild(new ColoredStringWidget(
                title.func_150259_f().func_150255_a(new ChatStyle()
                        .func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)),
                170, fontRenderer), LayoutSettings.defaults().alignHorizontallyCenter());

        if (skippedGlobalCount > 0) {
            layout.addChild(new WrappedTextWidget(
                    new ChatComponentTranslation("jm.waypoint.share_multi.global_skip", skippedGlobalCount)
                            .func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.YELLOW)),
                    fontRenderer)
                    .setMaxWidth(180)
                    .setCentered(true));
        }

        // With no targets, only a message is shown; the Share button can still appear, and
        // pressing it just closes the popup because nothing is selected.
        if (targets.isEmpty()) {
            layout.addChild(new WrappedTextWidget(new ChatComponentTranslation("jm.waypoint.share.no_players"), fontRenderer)
                    .setMaxWidth(200)
                    .setCentered(true));
        } else {
            // The panel and the spacer are both 200 by 125 so the layout reserves exactly the
            // panel's footprint.
            playerPanel = new NotificationPanel<>(minecraft, 200, 125, 20);
            CheckBox selectAllCheckBox = new CheckBox(Constants.getString("jm.colorpalette.select_all"), false, this::onSelectAll);
            headerLayout.addChild(selectAllCheckBox);
            layout.addChild(headerLayout);
            playerPanelSpacer = new SpacerElement(200, 125);
            layout.addChild(playerPanelSpacer);
        }

        layout.addChild(bottomButtonsLayout, LayoutSettings.defaults().alignHorizontallyCenter());

        // Both buttons are sized to their label width plus 20.
        if (!waypointGuids.isEmpty()) {
            bottomButtonsLayout.addChild(new Button(20 + fontRenderer.func_78256_a(new ChatComponentTranslation("jm.waypoint.share").func_150254_d()), 20,
                    new ChatComponentTranslation("jm.waypoint.share"), b -> share()));
        }
        bottomButtonsLayout.addChild(new Button(20 + fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()), 20, GUI_CANCEL, b -> this.func_146281_b()));

        layout.visitWidgets(widget -> this.addRenderable(widget));

        // Slots are handed to the panel after the layout widgets are registered, because the panel
        // draws them itself rather than through the renderables.
        if (playerPanel != null) {
            playerPanel.setSlots(slots);
            playerPanel.initSlots();
        }

        repositionElements();
    }

    private void onSelectAll(Button button) {
        // The checkbox's new state is applied to every root slot, checking or unchecking them all.
        Boolean toggled = ((CheckBox) button).getToggled();
        if (playerPanel != null) {
            playerPanel.getRootSlots().forEach(slot -> slot.setChecked(toggled));
        }
    }

    private void share() {
        ArrayList<String> selectedUuids = new ArrayList<>();
        if (playerPanel != null) {
            playerPanel.getRootSlots().stream()
                    .filter(PlayerShareSlot::isChecked)
                    .map(PlayerShareSlot::getUuid)
                    .forEach(selectedUuids::add);
        }
        // With no player checked, the popup closes with true and sends nothing.
        if (selectedUuids.isEmpty()) {
            setResponseAndClose(true);
            return;
        }
        ArrayList<NBTTagCompound> nbts = new ArrayList<>(waypointGuids.size());
        for (String guid : waypointGuids) {
            ClientWaypointImpl waypoint = WaypointStore.getInstance().get(guid);
            // Waypoints missing from the store are skipped, and encoding errors are logged and
            // skipped; if nothing encodes, no packet is sent but the popup still closes with true.
            if (waypoint == null) continue;
            DataResult<NBTBase> encResult = ClientWaypointImpl.CODEC.encodeStart(Jm12NbtOps.INSTANCE, waypoint);
            encResult.result().ifPresent(tag -> nbts.add((NBTTagCompound) tag));
            encResult.error().ifPresent(err -> Journeymap.getLogger()
                    .warn("Failed to encode waypoint {} for share: {}", guid, err.message()));
        }
        if (!nbts.isEmpty()) {
            JourneymapClient.getInstance().getDispatcher().sendWaypointShareSubmit(nbts, selectedUuids, false);
        }
        setResponseAndClose(true);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // The panel sees the click before the parent screen's own handling runs.
        if (playerPanel != null) {
            playerPanel.mouseClicked(mouseX, mouseY, mouseButton);
        }
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        renderLayoutElements(mouseX, mouseY, partialTicks);
        if (playerPanel == null) return;
        playerPanel.func_148128_a(mouseX, mouseY, partialTicks);
        Slot hovered = playerPanel.getEntryAtPosition(mouseX, mouseY);
        // A tooltip appears only when the cursor is over an entry, the panel has a tooltip
        // recorded, and more than hoverDelay milliseconds have passed since it was recorded; it is
        // drawn 15 below the cursor.
        if (hovered != null && playerPanel.lastTooltip != null
                && System.currentTimeMillis() - playerPanel.lastTooltipTime > playerPanel.hoverDelay) {
            func_146283_a(Arrays.asList(playerPanel.lastTooltip), mouseX, mouseY + 15);
        }
    }

    private List<PlayerShareSlot> buildSlots() {
        ArrayList<PlayerShareSlot> list = new ArrayList<>();
        for (WaypointShareTargetsResponsePacket.PlayerEntry entry : targets) {
            // Each row carries the target's canShare flag from the response packet.
            list.add(new PlayerShareSlot(entry.uuid(), entry.displayName(), entry.canShare()));
        }
        return list;
    }
}
