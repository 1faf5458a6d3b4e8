package journeymap.client.ui.waypointmanager.notification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.ColoredStringWidget;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;
import journeymap.client.ui.waypointmanager.WaypointPendingSettingsPopup;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.PendingBadgeState;
import journeymap.client.waypoint.WaypointScopeSnapshotCache;
import journeymap.client.waypoint.WaypointShareTargetsCache;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeSnapshot;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

/**
 * Popup screen for reviewing and accepting or declining incoming shared waypoints.
 */
public class PendingWaypointsScreen extends PopupButtonScreen<Boolean> {

    private NotificationPanel<PendingWaypointSlot> waypointPanel;
    private MultiLineTextWidget noPendingText;
    private LinearLayout headerLayout;
    private List<PendingWaypointSlot> slots;
    private SpacerElement waypointPanelSpacer;
    private WaypointScope pendingScope;
    /**
     * Guards the scope request so it is sent once per screen instance, even though func_73866_w_
     * can run again on the same instance.
     */
    private boolean initialScopeRequested = false;

    /**
     * Optional in-session transient waypoint staged alongside the pending scope.
     * Non-null when the screen was opened via {@link #openWithTransient(ClientWaypointImpl, String)}.
     * Cleared once the user handles it (accept or decline).
     */
    private TransientEntry pendingTransient;

    /**
     * Set when a slot rebuild is requested; consumed on the next client tick, which
     * performs the actual {@link #refreshSlots()} call.
     */
    private volatile boolean refreshSlotsRequested = false;

    /**
     * A pending transient waypoint, bundled with the display name of the sharing player.
     */
    private static final class TransientEntry {
        private final ClientWaypointImpl waypoint;
        private final String displaySender;

        private TransientEntry(ClientWaypointImpl waypoint, String displaySender) {
            this.waypoint = waypoint;
            this.displaySender = displaySender;
        }

        public ClientWaypointImpl waypoint() {
            return waypoint;
        }

        public String displaySender() {
            return displaySender;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TransientEntry that = (TransientEntry) o;
            return Objects.equals(waypoint, that.waypoint) &&
                    Objects.equals(displaySender, that.displaySender);
        }

        @Override
        public int hashCode() {
            return Objects.hash(waypoint, displaySender);
        }

        @Override
        public String toString() {
            return "TransientEntry[" +
                    "waypoint=" + waypoint +
                    ", displaySender=" + displaySender +
                    ']';
        }
    }

    /**
     * The close callback does nothing; results are handled in performAction before the screen
     * closes.
     */
    public PendingWaypointsScreen() {
        super(new ChatComponentTranslation("jm.waypoint.pending.title"));
        this.setOnClosed((ok) -> {
        });
    }

    /**
     * Opens the screen with a specific transient waypoint pre-staged on top of the pending waypoints.
     * <p>
     * {@code Accept} saves it locally (with resolved group); {@code Decline} simply drops it.
     *
     * @param waypoint      the transient waypoint to stage
     * @param displaySender the human-readable name of the sharing player
     */
    public static void openWithTransient(ClientWaypointImpl waypoint, String displaySender) {
        PendingWaypointsScreen screen = new PendingWaypointsScreen();
        // Must be set before display() so the first buildSlots call already puts the transient at
        // the top.
        screen.pendingTransient = new TransientEntry(waypoint, displaySender);
        screen.display();
    }

    @Override
    protected void repositionElements() {
        this.layout.arrangeElements();
        FrameLayout.centerInRectangle(layout, 0, 0, field_146294_l, field_146295_m);
        if (waypointPanel != null && waypointPanelSpacer != null) {
            // The 250x125 size must match the spacer built in func_73866_w_, because the panel is
            // drawn over the spacer's position.
            waypointPanel.updateSize(250, 125, waypointPanelSpacer.getX(), waypointPanelSpacer.getY());
            waypointPanel.repositionSlots();
        }
    }

    @Override
    public void func_73866_w_() {
        // Cleared first so that running func_73866_w_ again does not add a second copy of every
        // widget.
        this.clearRenderables();

        pendingScope = WaypointScope.pending(field_146297_k.field_71439_g.func_110124_au());

        // Reset the pending badge state now that the screen is open.
        PendingBadgeState.clear();

        slots = buildSlots();

        // Header row: Select All and From labels.
        headerLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        // Bottom button row
        LinearLayout bottomButtonsLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        // Title row
        LinearLayout titleRow = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        titleRow.addChild(new ColoredStringWidget(title.func_150259_f()
                .func_150255_a(new ChatStyle()
                        .func_150238_a(EnumChatFormatting.AQUA)
                        .func_150228_d(true)), 200, fontRenderer));

        layout.addChild(titleRow, LayoutSettings.defaults().alignHorizontallyCenter());

        waypointPanel = new NotificationPanel<>(field_146297_k, 0, 0, 20);

        noPendingText = new MultiLineTextWidget(new ChatComponentTranslation("jm.waypoint.pending.no_pending"), fontRenderer)
                .setMaxWidth(200)
                .setCentered(true);
        // Relies on slots having been built above.
        noPendingText.setVisible(slots.isEmpty());

        CheckBox selectAllCheckBox = new CheckBox(Constants.getString("jm.colorpalette.select_all"), false, this::onSelectAll);
        headerLayout.addChild(selectAllCheckBox);
        headerLayout.addChild(new SpacerElement(75, 0));
        headerLayout.addChild(new ColoredStringWidget(new ChatComponentTranslation("jm.common.waypoint.notification.from")
                .func_150255_a(new ChatStyle().func_150228_d(true)), 40, fontRenderer));

        layout.addChild(noPendingText);
        layout.addChild(headerLayout);

        // Panel is NOT added as a layout child - it is a container rendered manually in renderPopupScreen.
        waypointPanelSpacer = new SpacerElement(250, 125);
        layout.addChild(waypointPanelSpacer);

        layout.addChild(bottomButtonsLayout, LayoutSettings.defaults().alignHorizontallyCenter());

        // Accept button
        IChatComponent acceptLabel = new ChatComponentTranslation("jm.waypoint.pending.accept");
        bottomButtonsLayout.addChild(new Button(20 + fontRenderer.func_78256_a(acceptLabel.func_150254_d()), 20, acceptLabel,
                b -> performAction(true)));

        // Decline button
        IChatComponent declineLabel = new ChatComponentTranslation("jm.waypoint.pending.decline");
        bottomButtonsLayout.addChild(new Button(20 + fontRenderer.func_78256_a(declineLabel.func_150254_d()), 20, declineLabel,
                b -> performAction(false)));

        // Settings button (opens WaypointPendingSettingsPopup)
        IChatComponent settingsLabel = new ChatComponentTranslation("jm.waypoint.settings.title");
        bottomButtonsLayout.addChild(new Button(20 + fontRenderer.func_78256_a(settingsLabel.func_150254_d()), 20, settingsLabel,
                b -> openSettings()));

        // Cancel button
        IChatComponent cancelLabel = new ChatComponentTranslation("gui.cancel");
        bottomButtonsLayout.addChild(new Button(20 + fontRenderer.func_78256_a(cancelLabel.func_150254_d()), 20, cancelLabel,
                b -> this.func_146281_b()));

        // Only layout widgets become renderables; waypointPanel is not one of them, so its drawing
        // and input are forwarded by hand below.
        layout.visitWidgets(this::addRenderable);

        waypointPanel.setSlots(slots);
        // initSlots is skipped for an empty list here, but refreshSlots always calls it.
        if (!slots.isEmpty()) {
            waypointPanel.initSlots();
        }
        // Runs after the spacer has been placed in the layout, so the panel can take the spacer's
        // coordinates.
        repositionElements();

        // Registered on every init, and again after each update and rebuild.
        WaypointScopeSnapshotCache.setOnScopeUpdate(pendingScope, this::onScopeUpdated);
        if (!initialScopeRequested) {
            initialScopeRequested = true;
            // Asks for the PENDING scope of the current player; any reply arrives through
            // onScopeUpdated.
            JourneymapClient.getInstance().getDispatcher().sendWaypointScopeRequest(
                    WaypointScope.Type.PENDING.name(), field_146297_k.field_71439_g.func_110124_au().toString());
        }
    }

    private void onScopeUpdated() {
        // Does nothing when field_146297_k is null.
        if (field_146297_k != null) {
            WaypointScopeSnapshotCache.setOnScopeUpdate(pendingScope, this::onScopeUpdated);
            // Only flag the rebuild here; it runs on the next client tick.
            requestRefreshSlots();
        }
    }

    /** Flags a slot rebuild to be performed on the next client tick (see {@link #refreshSlotsRequested}). */
    private void requestRefreshSlots() {
        this.refreshSlotsRequested = true;
    }

    /**
     * Rebuilds slot list from current pending scope and refreshes the waypoint panel display.
     */
    private void refreshSlots() {
        slots = buildSlots();
        waypointPanel.setSlots(slots);
        waypointPanel.initSlots();
        if (noPendingText != null) {
            noPendingText.setVisible(slots.isEmpty());
        }
        repositionElements();
        // Re-register the scope update callback.
        WaypointScopeSnapshotCache.setOnScopeUpdate(pendingScope, this::onScopeUpdated);
    }

    /**
     * Builds the {@link PendingWaypointSlot} list: the optional in-session transient first, then the
     * pending waypoints from the scope snapshot.
     * Server-side action uses {@link PendingWaypointSlot#getWaypoint()}{@code .getGuid()}.
     */
    private List<PendingWaypointSlot> buildSlots() {
        List<PendingWaypointSlot> list = new ArrayList<>();
        // The transient always comes first, so index 0 is the only slot that can be transient.
        if (pendingTransient != null) {
            list.add(new PendingWaypointSlot(pendingTransient.waypoint(), true,
                    pendingTransient.displaySender(), this::onTransientHandled));
        }
        if (pendingScope == null) {
            // With no scope yet, the list holds at most the transient.
            return list;
        }
        WaypointScopeSnapshot snapshot = WaypointScopeSnapshotCache.get(pendingScope);
        // Slot order follows the iteration order of the snapshot's waypoint map.
        for (WaypointImpl waypoint : snapshot.waypoints().values()) {
            list.add(new PendingWaypointSlot(waypoint));
        }
        return list;
    }

    /**
     * Removes the transient staged entry after it has been accepted or declined, and flags a slot
     * rebuild for the next client tick rather than rebuilding synchronously.
     */
    private void onTransientHandled() {
        pendingTransient = null;
        requestRefreshSlots();
    }

    private void onSelectAll(Button button) {
        Boolean toggled = ((CheckBox) button).getToggled();
        if (waypointPanel != null) {
            // Only root slots are toggled, and the Boolean is unboxed on each call.
            waypointPanel.getRootSlots().forEach(slot -> slot.setChecked(toggled));
        }
    }

    /**
     * Collects checked slots and sends a pending-action packet (accept or decline) to the server
     * for server-sourced slots, and saves the transient waypoint locally when the user accepts it.
     */
    private void performAction(boolean accept) {
        List<String> selectedServerGuids = new ArrayList<>();
        boolean transientSelected = false;
        if (waypointPanel != null) {
            for (PendingWaypointSlot slot : waypointPanel.getRootSlots()) {
                if (!slot.isChecked()) continue;
                if (slot.isTransient()) {
                    transientSelected = true;
                } else {
                    selectedServerGuids.add(slot.getWaypoint().getGuid());
                }
            }
        }
        // The waypoint is saved only on Accept; on Decline a checked transient is just dropped
        // below.
        if (transientSelected && pendingTransient != null && accept) {
            // Save locally, with the group id resolved to an existing or default group.
            ClientWaypointImpl transientWaypoint = pendingTransient.waypoint();
            String resolved = WaypointGroupStore.getInstance()
                    .resolveGroupIdOrDefault(transientWaypoint.getGroupId());
            // The group id is changed only when it does not resolve to itself, so an existing
            // group is left as it is.
            if (!resolved.equals(transientWaypoint.getGroupId())) {
                transientWaypoint.setGroupId(resolved);
            }
            WaypointStore.getInstance().save(transientWaypoint, true, WaypointScope.self());
        }
        // A checked transient is cleared on both Accept and Decline.
        if (transientSelected) {
            pendingTransient = null;
        }
        // No packet is sent when no server slot is checked.
        if (!selectedServerGuids.isEmpty()) {
            JourneymapClient.getInstance().getDispatcher().sendWaypointPendingAction(selectedServerGuids, accept);
        }
        // The screen always closes with true, even when nothing was checked.
        setResponseAndClose(true);
    }

    private void openSettings() {
        // The settings request goes out first, and the callback is set before the share-targets
        // request, so a quick reply still finds it in place.
        JourneymapClient.getInstance().getDispatcher().sendWaypointSettingsRequest();
        // Open the settings popup once the share targets arrive.
        WaypointShareTargetsCache.setOnUpdate(() ->
                new WaypointPendingSettingsPopup(WaypointShareTargetsCache.get()).display());
        JourneymapClient.getInstance().getDispatcher().sendWaypointShareTargetsRequest();
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        if (refreshSlotsRequested) {
            // The flag is cleared before the rebuild, so a request raised during refreshSlots is
            // kept for the next tick.
            refreshSlotsRequested = false;
            refreshSlots();
            // Returns so the count check below does not rebuild a second time in the same tick.
            return;
        }
        if (pendingScope != null) {
            WaypointScopeSnapshot snapshot = WaypointScopeSnapshotCache.get(pendingScope);
            // Rebuild when the pending count no longer matches the displayed slots.
            int expected = snapshot.waypoints().size() + (pendingTransient != null ? 1 : 0);
            if (expected != slots.size()) {
                refreshSlots();
            }
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        if (waypointPanel != null) {
            // The panel gets the click before super, since it is not a layout widget.
            waypointPanel.mouseClicked(mouseX, mouseY, mouseButton);
        }
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (waypointPanel != null) {
            waypointPanel.mouseReleased(mouseX, mouseY, state);
        }
        super.func_146286_b(mouseX, mouseY, state);
    }

    @Override
    public void func_146274_d() {
        // Here super runs first, then the panel.
        super.func_146274_d();
        if (waypointPanel != null) {
            waypointPanel.handleMouseInput();
        }
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        this.renderLayoutElements(mouseX, mouseY, partialTicks);
        if (waypointPanel == null) return;
        waypointPanel.func_148128_a(mouseX, mouseY, partialTicks);
        // The tooltip appears only after the pointer has stayed over the panel for more than
        // hoverDelay ms since lastTooltipTime. It is drawn 15 pixels below the cursor.
        if (waypointPanel.isMouseOver(mouseX, mouseY)
                && waypointPanel.lastTooltip != null
                && System.currentTimeMillis() - waypointPanel.lastTooltipTime > waypointPanel.hoverDelay) {
            func_146283_a(Arrays.asList(waypointPanel.lastTooltip), mouseX, mouseY + 15);
        }
    }
}
