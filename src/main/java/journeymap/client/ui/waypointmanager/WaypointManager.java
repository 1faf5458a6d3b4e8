/*
 * Builds and runs the waypoint manager screen, with a group list in a left column and the selected
 * group's waypoints to its right, plus header, sort and action controls above them. All list state
 * lives in WaypointManagerController. Widget callbacks forward user actions to it, and it calls
 * onControllerRefresh, which has WaypointManagerPanelBinder rebuild the group and waypoint slots.
 * The constructor subscribes to waypoint and group events and registers store callbacks, and
 * func_146281_b removes them and bulk-saves both stores. Init must build the group header first,
 * because the dimension button and the group panel it creates are used by later steps.
 */
package journeymap.client.ui.waypointmanager;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import journeymap.api.v2.common.event.CommonEventRegistry;
import journeymap.api.v2.common.event.common.WaypointEvent;
import journeymap.api.v2.common.event.common.WaypointGroupEvent;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.data.WorldData;
import journeymap.client.log.JMLogger;
import journeymap.client.properties.ClientCategory;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.UIManager;
import journeymap.client.ui.component.ScrollListLayoutPane;
import journeymap.client.ui.component.ScrollListPane;
import journeymap.client.ui.component.SearchTextBox;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.BasicImageButton;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.buttons.SortButton;
import journeymap.client.ui.component.dropdown.ActionsDropDownButton;
import journeymap.client.ui.component.dropdown.DropDownItem;
import journeymap.client.ui.component.dropdown.SelectableParent;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.ImagePopupButton;
import journeymap.client.ui.component.popupscreenbutton.PopupButton;
import journeymap.client.ui.component.screens.JmUI;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.client.ui.waypointmanager.group.EditGroupPopup;
import journeymap.client.ui.waypointmanager.group.GroupPanel;
import journeymap.client.ui.waypointmanager.group.GroupSettingsPopup;
import journeymap.client.ui.waypointmanager.group.GroupSlot;
import journeymap.client.ui.waypointmanager.notification.ImportExternalWaypointsScreen;
import journeymap.client.ui.waypointmanager.notification.PendingWaypointsScreen;
import journeymap.client.ui.waypointmanager.waypoint.WaypointEditor;
import journeymap.client.ui.waypointmanager.waypoint.WaypointPanel;
import journeymap.client.ui.waypointmanager.waypoint.WaypointSlot;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.PendingBadgeState;
import journeymap.client.waypoint.WaypointAvailableScopesCache;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.common.JM;
import journeymap.common.waypoint.WaypointBackend;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeDescriptor;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Implements SelectableParent so that the action drop-down items created with this screen as
 * parent run their action when selected.
 */
public class WaypointManager
extends JmUI
implements SelectableParent {
    private final ClientWaypointImpl focusWaypoint;
    private LinearLayout groupHeaderLayout;
    private LinearLayout groupSortLayout;
    private LinearLayout waypointSortLayout;
    private LinearLayout waypointHeaderLayout;
    private LinearLayout headerLayouts;
    private DimensionsDropDownButton dimButton;
    private PopupButton createGroupButton;
    private CheckBox selectAllCheckBox;
    private SortButton groupCountSortButton;
    private SortButton groupNameSortButton;
    private SortButton waypointDistanceSortButton;
    private SortButton waypointNameSortButton;
    private SearchTextBox searchTextBox;
    /**
     * Last search text passed to the controller. The tick compares the box text with it, so each
     * distinct text triggers exactly one search.
     */
    private String lastSearch = "";
    /**
     * Width in pixels of the group column. Render draws the vertical divider at this x, and the
     * waypoint header and sort bar are placed just right of it.
     */
    private int sidePanelSize = 130;
    /**
     * Vertical offset handed to the panel binder. It is reset to 40 on every init.
     */
    private int panelYOffset = 40;
    private final WaypointManagerController controller;
    private final WaypointManagerPanelBinder panelBinder;
    /**
     * Waypoint panel for the currently selected group. onControllerRefresh swaps it when the
     * binder returns a different panel, and it stays null if init fails before buildPanels.
     */
    private WaypointPanel<WaypointSlot> currentWaypointPanel;
    /**
     * Cached from the backend on each init. It gates the pending button, the share action and the
     * export action.
     */
    private boolean isRemoteBackend;
    /**
     * First action item. Its label and tooltip are recomputed on each controller refresh, while
     * its press re-resolves the action at click time.
     */
    private DropDownItem enableAll;
    private ScopeSelectorDropDown scopeSelector;
    /**
     * Set only when the backend is remote and global-only mode is off, otherwise null. Its label
     * is rebuilt every tick so the pending badge follows PendingBadgeState.
     */
    private Button pendingButton;
    // Suppresses the dimension filter callback while the button is updated from the controller.
    private boolean updatingDim = false;

    /**
     * Immutable holder for the enable action: a label translation key, a tooltip key and the
     * Runnable to run. equals and hashCode cover all three fields.
     */
    private static final class EnableItemSpec {
        private final String labelKey;
        private final String tooltipKey;
        private final Runnable callback;

        private EnableItemSpec(String labelKey, String tooltipKey, Runnable callback) {
            this.labelKey = labelKey;
            this.tooltipKey = tooltipKey;
            this.callback = callback;
        }

        @Override
        public String toString() {
            return "EnableItemSpec[labelKey=" + this.labelKey + ", tooltipKey=" + this.tooltipKey + ", callback=" + this.callback + "]";
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.labelKey, this.tooltipKey, this.callback);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }
            EnableItemSpec other = (EnableItemSpec)o;
            return Objects.equals(this.labelKey, other.labelKey) && Objects.equals(this.tooltipKey, other.tooltipKey) && Objects.equals(this.callback, other.callback);
        }

        public String labelKey() {
            return this.labelKey;
        }

        public String tooltipKey() {
            return this.tooltipKey;
        }

        public Runnable callback() {
            return this.callback;
        }
    }

    /**
     * Opens the manager with no focus waypoint and no initial scope.
     */
    public WaypointManager(GuiScreen returnDisplay) {
        this(null, returnDisplay, null);
    }

    /**
     * Opens the manager with a focus waypoint and no initial scope.
     */
    public WaypointManager(ClientWaypointImpl focusWaypoint, GuiScreen returnDisplay) {
        this(focusWaypoint, returnDisplay, null);
    }

    /**
     * Wires the controller from a query service, an action handler on the current backend and a
     * selection model seeded with the stored last_selected_group, which defaults to the DEFAULT
     * group guid. The controller must exist before the binder, which receives it in two roles. The
     * event subscriptions are keyed by this screen, and the two static store callbacks are
     * process-wide, so both are cleared again in func_146281_b.
     */
    public WaypointManager(ClientWaypointImpl focusWaypoint, GuiScreen returnDisplay, WaypointScope initialScope) {
        super(Constants.getString("jm.waypoint.manage_title"), true, returnDisplay);
        this.focusWaypoint = focusWaypoint;
        String lastSelected = WaypointGroupStore.getDisplaySetting("last_selected_group", WaypointGroupStore.DEFAULT.getGuid());
        WaypointManagerQueryService queryService = new WaypointManagerQueryService();
        WaypointBackend backend = WaypointHandler.getInstance().getBackend();
        WaypointManagerActionHandler actionHandler = new WaypointManagerActionHandler(backend);
        WaypointManagerSelectionModel selectionModel = new WaypointManagerSelectionModel(lastSelected);
        this.controller = new WaypointManagerController(queryService, actionHandler, selectionModel, this::onControllerRefresh, backend);
        this.panelBinder = new WaypointManagerPanelBinder(this, this::addSlotWidget, this::removeSlotWidget, this::addPanel, this.controller, this.controller, this.sidePanelSize, this.panelYOffset);
        CommonEventRegistry.WAYPOINT_GROUP_EVENT.subscribe(this, JM.MOD_ID, this::onWaypointGroupEvent);
        CommonEventRegistry.WAYPOINT_EVENT.subscribe(this, JM.MOD_ID, this::onWaypointEvent);
        WaypointAvailableScopesCache.setOnUpdate(this::onAvailableScopesChanged);
        WaypointStore.setOnScopeDataChanged(() -> this.controller.onStoresChanged());
    }

    /**
     * Applies a group event to the stores under the active scope, or under the backend's default
     * scope when none is active. A native group's delete removes its waypoints from the waypoint
     * store, and any other group is removed from the group store, passing the event's
     * delete-waypoints flag. UPDATE falls through to CREATE, so both store the group. Other
     * contexts change nothing, but every accepted event still refreshes the controller.
     */
    private void onWaypointGroupEvent(WaypointGroupEvent event) {
        if (Minecraft.func_71410_x().func_152345_ab() && !event.isCancelled()) {
            WaypointBackend backend = WaypointHandler.getInstance().getBackend();
            WaypointScope scope = WaypointStore.getInstance().getActiveScope();
            if (scope == null) {
                scope = backend.getDefaultScope();
            }
            switch (event.getContext()) {
                case DELETED: {
                    if (WaypointGroupStore.isNative(event.getGroup())) {
                        WaypointStore.getInstance().remove(event.getGroup(), scope);
                        break;
                    }
                    WaypointGroupStore.getInstance().remove(event.getGroup(), event.deleteWaypoints(), scope);
                    break;
                }
                case UPDATE: 
                case CREATE: {
                    WaypointGroupStore.getInstance().put(event.getGroup(), scope);
                }
            }
            this.controller.onStoresChanged();
        }
    }

    /**
     * Waypoint events change no store here. Each non-cancelled event that passes the Minecraft
     * check only asks the controller to reload.
     */
    private void onWaypointEvent(WaypointEvent event) {
        if (Minecraft.func_71410_x().func_152345_ab() && !event.isCancelled()) {
            this.controller.onStoresChanged();
        }
    }

    /**
     * Rebuilds every widget from scratch. deferButtonTooltip makes button tooltips wait for
     * drawHoveredButtonTooltip at the end of render. pendingButton is cleared first so that a
     * rebuild on a non-remote backend does not keep a stale button. If any build step throws, the
     * error is logged once and the remaining steps are skipped, which is why later methods
     * null-check the panels and buttons.
     */
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        this.deferButtonTooltip = true;
        this.isRemoteBackend = WaypointHandler.getInstance().getBackend().isRemote();
        this.panelYOffset = 40;
        this.panelBinder.setPanelYOffset(this.panelYOffset);
        this.pendingButton = null;
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        this.initLayouts();
        try {
            // The close button's width is the label's pixel width plus 20, so a 40-pixel label
            // gives a 60-pixel button.
            this.footerLayout.addChild(new Button(20 + font.func_78256_a(Constants.getString("jm.common.close")), 20, new ChatComponentTranslation("jm.common.close", new Object[0]), b -> this.closeAndReturn()));
            this.buildGroupHeader(font);
            this.buildGroupSortBar();
            this.buildWaypointHeader(font);
            this.buildWaypointSortBar(font);
            this.buildPanels();
            this.buildScopeSelector();
        }
        catch (Throwable t) {
            JMLogger.throwLogOnce("Error in WaypointManager.initGui(): {}", t);
        }
    }

    /**
     * The group header and the waypoint header share one horizontal row, while each sort bar is a
     * separate layout. repositionElements places all of them explicitly.
     */
    private void initLayouts() {
        this.groupHeaderLayout = LinearLayout.horizontal(2);
        this.groupSortLayout = LinearLayout.horizontal(2);
        this.waypointHeaderLayout = LinearLayout.horizontal(3);
        this.waypointSortLayout = LinearLayout.horizontal(3);
        this.headerLayouts = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        this.headerLayouts.addChild(this.groupHeaderLayout, LayoutSettings.defaults().alignVerticallyMiddle());
        this.headerLayouts.addChild(this.waypointHeaderLayout);
        this.contentLayout.addChild(this.headerLayouts);
        this.contentLayout.addChild(this.groupSortLayout);
        this.contentLayout.addChild(this.waypointSortLayout);
    }

    /**
     * Creates the group panel before anything else, because later steps and every refresh read it
     * through the binder. The dimension drop-down is created here but added to the waypoint header
     * in buildWaypointHeader. Its selection calls updateDimFilter.
     */
    private void buildGroupHeader(FontRenderer font) {
        this.panelBinder.initGroupPanel(this.controller.getViewState(), HEADER_HEIGHT, 66);
        this.dimButton = new DimensionsDropDownButton(this::updateDimFilter);
        this.dimButton.setDefaultStyle(false);
        this.dimButton.setDrawBackground(false);
        this.dimButton.setHeight(15);
        this.dimButton.setRenderSolidBackground(true);
        this.dimButton.setButtonBuffer(40);
        this.groupHeaderLayout.addChild(new StringWidget(new ChatComponentTranslation("jm.waypoint.groups", new Object[0]), font), LayoutSettings.defaults().alignVerticallyMiddle());
        // Saving the group settings popup calls onGroupSettings, which refreshes the controller
        // only when something was edited.
        this.groupHeaderLayout.addChild(new ImagePopupButton<>(14, 14, TextureCache.OPTIONS_SPRITE, new ChatComponentTranslation("jm.waypoint.group.edit_settings.title", new Object[0]), GroupSettingsPopup::new, this::onGroupSettings)).setTooltip(Constants.getString("jm.waypoint.group.edit_settings.title"));
        this.createGroupButton = this.groupHeaderLayout.addChild(new PopupButton<>(0, 0, new ChatComponentText("+"), () -> new EditGroupPopup(new ChatComponentTranslation("jm.waypoint.group.new_group.label", new Object[0])), this::addNewGroup), LayoutSettings.defaults().alignVerticallyMiddle());
        this.createGroupButton.setMessage(new ChatComponentText("+").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.DARK_GREEN)));
        this.createGroupButton.setWidth(14);
        this.createGroupButton.setHeight(14);
        this.createGroupButton.setDefaultStyle(true);
        this.createGroupButton.setTooltip(Constants.getString("jm.waypoint.group.new_group.label"));
    }

    /**
     * Each sort button starts with the direction the controller holds for its key ("name" or
     * "count"), and both share groupSort. The 20-pixel spacer offsets the first button from the
     * left edge.
     */
    private void buildGroupSortBar() {
        this.groupSortLayout.addChild(new SpacerElement(20, 12));
        this.groupNameSortButton = this.groupSortLayout.addChild(new SortButton(Constants.getString("jm.waypoint.name"), "name", this.controller.getGroupSortDir("name"), this::groupSort));
        this.groupSortLayout.addChild(new SpacerElement(0, 12));
        this.groupCountSortButton = this.groupSortLayout.addChild(new SortButton(Constants.getString("jm.waypoint.count"), "count", this.controller.getGroupSortDir("count"), this::groupSort));
    }

    /**
     * Lays out the title, search box, dimension drop-down, new-waypoint button and options button
     * in the waypoint header. Both create buttons receive the same flag, set to the negation of
     * the global-waypoints-only state, so the two always agree.
     */
    private void buildWaypointHeader(FontRenderer font) {
        this.waypointHeaderLayout.addChild(new StringWidget(new ChatComponentTranslation("jm.waypoint.waypoints", new Object[0]), font), LayoutSettings.defaults().alignVerticallyMiddle());
        this.searchTextBox = this.waypointHeaderLayout.addChild(new SearchTextBox("", font, 70, 15), LayoutSettings.defaults().alignVerticallyMiddle());
        this.waypointHeaderLayout.addChild(this.dimButton);
        // The editor opens for the group selected at click time. The popup's result callback does
        // nothing, so the list picks up the new waypoint through the store and event callbacks.
        PopupButton<Waypoint> createWaypoint = this.waypointHeaderLayout.addChild(new PopupButton<>(0, 0, new ChatComponentText("+"), () -> new WaypointEditor(false, null, this.getSelectedGroup()), wp -> {}), LayoutSettings.defaults().alignVerticallyMiddle());
        createWaypoint.setMessage(new ChatComponentText("+").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.DARK_GREEN)));
        createWaypoint.setWidth(14);
        createWaypoint.setHeight(14);
        createWaypoint.setDefaultStyle(true);
        createWaypoint.setTooltip(Constants.getString("jm.waypoint.new_title"));
        boolean globalWaypointsOnly = JourneymapClient.getInstance().getStateHandler().isGlobalWaypointsOnly();
        this.createGroupButton.field_146125_m = !globalWaypointsOnly;
        createWaypoint.field_146125_m = !globalWaypointsOnly;
        this.waypointHeaderLayout.addChild(new BasicImageButton(14, 14, TextureCache.uiImage("option.png"), this::openWaypointOptions, new ChatComponentTranslation("jm.waypoint.options.tooltip", new Object[0])), LayoutSettings.defaults().alignVerticallyMiddle()).setTooltip(Constants.getString("jm.waypoint.options.tooltip"));
        this.searchTextBox.setBordered(false);
        this.searchTextBox.setFillColor(0, 0.4f);
        // Syncs lastSearch with the box so the first tick does not fire a search for the initial
        // empty text.
        this.lastSearch = this.searchTextBox.func_146179_b();
    }

    /**
     * The select-all checkbox is shown without text and relies on its tooltip. The pending and
     * import buttons are optional, and the actions drop-down comes last.
     */
    private void buildWaypointSortBar(FontRenderer font) {
        this.selectAllCheckBox = new CheckBox(Constants.getString("jm.common.waypoint.select_all"), false, this::onSelectAll);
        this.selectAllCheckBox.setDrawText(false);
        this.selectAllCheckBox.setTooltip(Constants.getString("jm.common.waypoint.select_all.tooltip"));
        this.waypointSortLayout.addChild(this.selectAllCheckBox);
        this.waypointDistanceSortButton = this.waypointSortLayout.addChild(new SortButton(Constants.getString("jm.waypoint.distance"), "dist", this.controller.getWaypointSortDir("dist"), this::waypointSort));
        this.waypointNameSortButton = this.waypointSortLayout.addChild(new SortButton(Constants.getString("jm.waypoint.name"), "name", this.controller.getWaypointSortDir("name"), this::waypointSort));
        if (this.isRemoteBackend && !JourneymapClient.getInstance().getStateHandler().isGlobalWaypointsOnly()) {
            IChatComponent baseLabel = new ChatComponentTranslation("jm.waypoint.pending.button", new Object[0]);
            IChatComponent badgeLabel = baseLabel.func_150259_f().func_150257_a(new ChatComponentText(" (!)").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.YELLOW)));
            // The pending button is sized for the wider of the plain and badged labels plus 12, so
            // the badge can appear or vanish without a resize. Widths of 60 and 78 pixels give a
            // 90-pixel button.
            int pendingButtonWidth = Math.max(font.func_78256_a(baseLabel.func_150254_d()), font.func_78256_a(badgeLabel.func_150254_d())) + 12;
            this.pendingButton = this.waypointSortLayout.addChild(
                    new Button(pendingButtonWidth, 12, this.buildPendingLabel(), b -> this.openPendingScreen()));
            this.pendingButton.setTooltip(Constants.getString("jm.waypoint.pending.button.tooltip"));
        }
        // The import button is added only when external waypoints exist at build time. Its popup's
        // result goes to onImport.
        if (WaypointStore.getInstance().getExternalWaypoints().hasExternalWaypoints()) {
            PopupButton<List<ClientWaypointImpl>> importButton = this.waypointSortLayout.addChild(new PopupButton<>(0, 0, new ChatComponentTranslation("jm.common.waypoint.notification.import", new Object[0]), () -> new ImportExternalWaypointsScreen(new ChatComponentTranslation("jm.common.waypoint.notification.import_external", new Object[0])), this::onImport));
            importButton.setWidth(font.func_78256_a(new ChatComponentTranslation("jm.common.waypoint.notification.import", new Object[0]).func_150254_d()) + 12);
            importButton.setHeight(12);
        }
        String actionsLabel = Constants.getString("jm.webmap.actions_title");
        // The drop-down's own press callback is empty. The work is done by the items from
        // buildActionItems.
        ActionsDropDownButton actionsButton = new ActionsDropDownButton(actionsLabel, b -> {});
        actionsButton.setHeight(12);
        actionsButton.setItems(this.buildActionItems());
        this.waypointSortLayout.addChild(actionsButton, LayoutSettings.defaults().alignVerticallyMiddle());
    }

    /**
     * Fetches the waypoint panel for the controller's selected group, fills its slots, and then
     * highlights a row in the group panel. This highlight reads last_selected_group with the ALL
     * group's guid as its default.
     */
    private void buildPanels() {
        WaypointManagerViewState state = this.controller.getViewState();
        String selectedGroupGuid = state.selectedGroupGuid();
        this.currentWaypointPanel = this.panelBinder.getWaypointPanel(selectedGroupGuid, state, HEADER_HEIGHT, 66);
        this.panelBinder.rebuildWaypointSlots(selectedGroupGuid, state, HEADER_HEIGHT, 66);
        this.panelBinder.getGroupPanel().select(WaypointGroupStore.getDisplaySetting("last_selected_group", WaypointGroupStore.ALL.getGuid()));
    }

    /**
     * Pending scopes are filtered out of the selector. The selector is always created, so
     * repositionElements can test it, but it is added as a renderable only when more than one
     * scope remains.
     */
    private void buildScopeSelector() {
        List<WaypointScopeDescriptor> availableScopes = this.controller.getAvailableScopes().stream().filter(s -> s.scope().type() != WaypointScope.Type.PENDING).collect(Collectors.toList());
        WaypointScope activeScope = this.controller.getScope();
        this.scopeSelector = new ScopeSelectorDropDown(availableScopes, activeScope, this::onScopeSelected);
        this.scopeSelector.setHeight(16);
        if (this.scopeSelector.hasMultipleScopes()) {
            this.addRenderable(this.scopeSelector);
        }
    }

    /**
     * Appends a yellow " (!)" to the pending label while PendingBadgeState reports pending
     * waypoints.
     */
    private IChatComponent buildPendingLabel() {
        IChatComponent base = new ChatComponentTranslation("jm.waypoint.pending.button", new Object[0]);
        if (PendingBadgeState.hasPending()) {
            return base.func_150259_f().func_150257_a(new ChatComponentText(" (!)").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.YELLOW)));
        }
        return base;
    }

    /**
     * The scope cache may report changes while the screen is not yet set up, so the call is
     * skipped when the screen has no Minecraft reference. Otherwise rebuildWidgets is handed to
     * the Minecraft instance to run later, which recreates the scope selector with the new list.
     */
    private void onAvailableScopesChanged() {
        Minecraft mc = this.field_146297_k;
        if (mc != null) {
            mc.func_152344_a(() -> this.rebuildWidgets());
        }
    }

    /**
     * The controller changes the scope and then triggers its refresh path.
     */
    private void onScopeSelected(WaypointScope scope) {
        this.controller.switchScope(scope);
    }

    /**
     * Picks the enable action from the view state. When the selected group is disabled and the
     * scope is writable, the action enables that group. Otherwise it toggles all waypoints and the
     * label reflects the current state: when all are enabled the key is
     * jm.waypoint.disable_waypoints with tooltip key jm.waypoint.disable_waypoints.tooltip.
     */
    private EnableItemSpec resolveEnableItemSpec() {
        WaypointManagerViewState state = this.controller.getViewState();
        if (!state.selectedGroupEnabled() && !this.controller.isReadOnlyScope()) {
            return new EnableItemSpec("jm.waypoint.enable_group_action", "jm.waypoint.enable_group_action.tooltip", this.controller::onEnableSelectedGroup);
        }
        String enableKey = state.allEnabled() ? "jm.waypoint.disable_waypoints" : "jm.waypoint.enable_waypoints";
        return new EnableItemSpec(enableKey, enableKey + ".tooltip", this.controller::onEnableAll);
    }

    /**
     * Builds the action items in a fixed order: enable, toggle, optional share, delete and
     * optional export. Share requires a remote backend, sharing enabled and a non-global scope,
     * and export requires only a remote backend.
     */
    private ArrayList<DropDownItem> buildActionItems() {
        ArrayList<DropDownItem> items = new ArrayList<DropDownItem>();
        EnableItemSpec enableSpec = this.resolveEnableItemSpec();
        // The label is resolved now, but the press re-resolves the spec, so the action run always
        // matches the current state even if the label has not been refreshed yet.
        this.enableAll = new DropDownItem(this, "enable_all", Constants.getString(enableSpec.labelKey()), b -> this.resolveEnableItemSpec().callback().run(), Constants.getString(enableSpec.tooltipKey()));
        items.add(this.enableAll);
        items.add(new DropDownItem(this, "toggle_selected", Constants.getString("jm.waypoint.toggle_selected"), b -> this.controller.onToggleSelected(), Constants.getString("jm.waypoint.toggle_selected.tooltip")));
        if (this.isRemoteBackend && this.controller.isShareEnabled() && !this.controller.isGlobalScope()) {
            items.add(new DropDownItem(this, "share_selected", Constants.getString("jm.waypoint.share_selected.label"), this::onShareSelected, Constants.getString("jm.waypoint.share_selected.tooltip")));
        }
        items.add(new DropDownItem(this, "delete_selected", Constants.getString("jm.waypoint.delete_selected.label"), this::onDeleteSelected, Constants.getString("jm.waypoint.delete_selected.tooltip")));
        if (this.isRemoteBackend) {
            items.add(new DropDownItem(this, "export", Constants.getString("jm.waypoint.export.action"), this::onExport, Constants.getString("jm.waypoint.export.tooltip")));
        }
        return items;
    }

    private void onExport(Button button) {
        new ExportWaypointsPopup().display();
    }

    private void onImport(List<ClientWaypointImpl> imported) {
        this.controller.onImport(imported);
    }

    private void addNewGroup(WaypointGroupEvent event) {
    }

    private void addSlotWidget(LayoutElement widget) {
    }

    private void removeSlotWidget(LayoutElement widget) {
    }

    private void addPanel(ScrollListPane<?> pane) {
    }

    /**
     * Runs after each controller state change. It returns early if init never created the group
     * panel. When the selected group now maps to a different waypoint panel, the old panel's slots
     * go through removeSlotWidget before the reference is swapped. The new panel's slots are then
     * rebuilt, and the dimension drop-down and enable label are synced to the new state.
     */
    private void onControllerRefresh() {
        if (this.panelBinder.getGroupPanel() == null) return;
        WaypointManagerViewState state = this.controller.getViewState();
        this.panelBinder.rebuildGroupSlots(state);
        String selectedGroupGuid = state.selectedGroupGuid();
        WaypointPanel<WaypointSlot> newPanel = this.panelBinder.getWaypointPanel(selectedGroupGuid, state, HEADER_HEIGHT, 66);
        if (newPanel != this.currentWaypointPanel) {
            if (this.currentWaypointPanel != null) {
                this.currentWaypointPanel.visitSlots(this::removeSlotWidget);
            }
            this.currentWaypointPanel = newPanel;
        }
        this.panelBinder.rebuildWaypointSlots(selectedGroupGuid, state, HEADER_HEIGHT, 66);
        this.updateDimButton();
        this.updateEnabledButton();
    }

    @Override
    protected void repositionElements() {
        super.repositionElements();
        // The selector is 10 pixels narrower than the group column (120 with the default 130) and
        // is centered vertically in the footer band: y = height - FOOTER_HEIGHT + (FOOTER_HEIGHT -
        // selector height) / 2.
        if (this.scopeSelector != null && this.scopeSelector.hasMultipleScopes()) {
            this.scopeSelector.updateWidth(this.sidePanelSize - 10);
            int scopeY = this.field_146295_m - FOOTER_HEIGHT + (FOOTER_HEIGHT - this.scopeSelector.getHeight()) / 2;
            this.scopeSelector.setPosition(5, scopeY);
        }
        if (this.pendingButton != null) {
            this.pendingButton.setMessage(this.buildPendingLabel());
        }
        // Headers sit at y 39 and sort bars at y 58, between the separator lines that render draws
        // at y 56 and 71.
        this.headerLayouts.setPosition(5, 39);
        this.waypointHeaderLayout.setPosX(this.sidePanelSize + 5);
        this.groupSortLayout.setPosition(5, 58);
        this.waypointSortLayout.setPosition(this.sidePanelSize + 3, 58);
        if (this.panelBinder.getGroupPanel() == null) return;
        this.panelBinder.repositionPanels(HEADER_HEIGHT, 66);
        // Sort highlights are read back from stored display settings: "sort" for groups and the
        // selected group's "wp_sort" for waypoints. Both default to "name", so by default only the
        // name buttons are highlighted.
        String sort = WaypointGroupStore.getDisplaySetting("sort", "name");
        this.groupCountSortButton.setSorting("count".equals(sort));
        this.groupNameSortButton.setSorting("name".equals(sort));
        String wpSort = this.getSelectedGroup().getSettings().getDisplaySetting("wp_sort", "name");
        this.waypointDistanceSortButton.setSorting("dist".equals(wpSort));
        this.waypointNameSortButton.setSorting("name".equals(wpSort));
        this.updateDimButton();
        // Waypoint slots are rebuilt last, after the panels have their new bounds.
        if (this.currentWaypointPanel == null) return;
        WaypointManagerViewState state = this.controller.getViewState();
        this.panelBinder.rebuildWaypointSlots(state.selectedGroupGuid(), state, HEADER_HEIGHT, 66);
    }

    /**
     * Each tick advances the search box's cursor and sends any text change that did not come
     * through the key handler to the controller. The pending label is also rebuilt every tick.
     */
    @Override
    public void func_73876_c() {
        super.func_73876_c();
        if (this.searchTextBox != null) {
            this.searchTextBox.func_146178_a();
            String text = this.searchTextBox.func_146179_b();
            if (!text.equals(this.lastSearch)) {
                this.lastSearch = text;
                this.updateSearch(text);
            }
        }
        if (this.pendingButton != null) {
            this.pendingButton.setMessage(this.buildPendingLabel());
        }
    }

    private void openPendingScreen() {
        new PendingWaypointsScreen().display();
    }

    private void openWaypointOptions(Button button) {
        UIManager.INSTANCE.openOptionsManager(this, ClientCategory.Waypoint, ClientCategory.WaypointBeacon);
    }

    /**
     * Toggling the button sets the direction, where toggled means "asc". Both waypoint sort
     * buttons are then re-highlighted from the controller, so only the active key shows as
     * sorting.
     */
    private void waypointSort(Button button) {
        SortButton sortButton = (SortButton)button;
        sortButton.toggle();
        String dir = sortButton.getToggled() ? "asc" : "desc";
        this.controller.onWaypointSort(sortButton.getKey(), dir);
        this.waypointDistanceSortButton.setSorting(this.controller.isWaypointSortedBy("dist"));
        this.waypointNameSortButton.setSorting(this.controller.isWaypointSortedBy("name"));
    }

    /**
     * Same flow as waypointSort, for the group sort keys "count" and "name".
     */
    private void groupSort(Button button) {
        SortButton sortButton = (SortButton)button;
        sortButton.toggle();
        String dir = sortButton.getToggled() ? "asc" : "desc";
        this.controller.onGroupSort(sortButton.getKey(), dir);
        this.groupCountSortButton.setSorting(this.controller.isGroupSortedBy("count"));
        this.groupNameSortButton.setSorting(this.controller.isGroupSortedBy("name"));
    }

    private void updateSearch(String text) {
        this.controller.onSearchChanged(text);
    }

    /**
     * Draws the frame, the column divider at x = sidePanelSize, and separators at y 56 and 71 over
     * the inherited screen. It then draws both panels, drag feedback, the hover tooltip and
     * select-all syncing, and draws button tooltips last because of deferButtonTooltip.
     */
    @Override
    public void func_73863_a(int x, int y, float partialTicks) {
        super.func_73863_a(x, y, partialTicks);
        this.outline(0, HEADER_HEIGHT, this.field_146294_l - 1, this.field_146295_m - 66);
        RenderContext ctx = RenderBackends.get().context(null);
        DrawUtil.drawRectangle(ctx, this.sidePanelSize, HEADER_HEIGHT, 1.0, this.field_146295_m - 66, 0xC0C0C0, 0.8f);
        DrawUtil.drawRectangle(ctx, 0.0, 56.0, this.field_146294_l - 1, 1.0, 0xC0C0C0, 0.8f);
        DrawUtil.drawRectangle(ctx, 0.0, 71.0, this.field_146294_l - 1, 1.0, 0xC0C0C0, 0.8f);
        GroupPanel<GroupSlot> groupPanel = this.panelBinder.getGroupPanel();
        if (groupPanel == null) return;
        groupPanel.func_148128_a(x, y, partialTicks);
        if (this.currentWaypointPanel != null) {
            this.currentWaypointPanel.func_148128_a(x, y, partialTicks);
        }
        Slot child = groupPanel.getEntryAtPosition(x, y);
        List<WaypointSlot> draggingSlots = this.currentWaypointPanel != null ? this.currentWaypointPanel.getDraggingSlots() : null;
        // While waypoint slots are dragged over a group row, the row shows whether the drop is
        // allowed. The result is true only if every dragged waypoint can transfer to that group,
        // and the loop stops at the first one that cannot.
        if (draggingSlots != null && child != null) {
            GroupSlot groupSlot = (GroupSlot)child;
            WaypointGroup group = groupSlot.getGroup();
            if (group != null) {
                boolean canTransfer = true;
                for (WaypointSlot slot : draggingSlots) {
                    if (WaypointGroupStore.getInstance().canTransferWaypoint(group, slot.getWaypoint())) continue;
                    canTransfer = false;
                    break;
                }
                groupSlot.renderTransferStatus(canTransfer);
            }
        }
        // The group panel wins when the cursor is over a group row. Otherwise the waypoint panel
        // is used only if a waypoint row is under the cursor.
        ScrollListLayoutPane<? extends ManagerSlot> panelUnderMouse = child != null ? groupPanel : (this.currentWaypointPanel != null && this.currentWaypointPanel.getEntryAtPosition(x, y) != null ? this.currentWaypointPanel : null);
        if (panelUnderMouse != null) {
            String[] lastTooltip = panelUnderMouse.lastTooltip;
            long lastTooltipTime = panelUnderMouse.lastTooltipTime;
            if (panelUnderMouse.lastTooltip != null && Arrays.equals(panelUnderMouse.lastTooltip, lastTooltip)) {
                panelUnderMouse.lastTooltipTime = lastTooltipTime;
                // The stored tooltip is drawn 15 pixels below the cursor once it has been held
                // longer than the panel's hoverDelay in milliseconds.
                if (System.currentTimeMillis() - panelUnderMouse.lastTooltipTime > panelUnderMouse.hoverDelay) {
                    this.renderWrappedToolTip(Arrays.asList(panelUnderMouse.lastTooltip), x, y + 15, this.getFontRenderer());
                }
            }
        }
        // Keeps select-all honest. If it is checked and any root waypoint slot is not selected,
        // for example after one row is deselected by hand, the checkbox is unchecked.
        if (this.selectAllCheckBox != null && this.selectAllCheckBox.getToggled().booleanValue()) {
            List<WaypointSlot> waypoints = this.currentWaypointPanel != null ? this.currentWaypointPanel.getRootSlots() : Collections.emptyList();
            waypoints.forEach(slot -> {
                if (slot.isSelected() != this.selectAllCheckBox.getToggled().booleanValue()) {
                    this.selectAllCheckBox.setToggled(false);
                }
            });
        }
        this.drawHoveredButtonTooltip(x, y);
    }

    /**
     * Passes the click to the inherited handling, the search box and both panels. A left click on
     * a group row under the cursor then selects that group through the controller.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        try {
            super.func_73864_a(mouseX, mouseY, mouseButton);
            if (this.searchTextBox != null) {
                this.searchTextBox.func_146192_a(mouseX, mouseY, mouseButton);
            }
            GroupPanel<GroupSlot> groupPanel = this.panelBinder.getGroupPanel();
            if (groupPanel != null) {
                groupPanel.mouseClicked(mouseX, mouseY, mouseButton);
            }
            if (this.currentWaypointPanel != null) {
                this.currentWaypointPanel.mouseClicked(mouseX, mouseY, mouseButton);
            }
            if (mouseButton == 0 && groupPanel != null) {
                Slot groupSelected = groupPanel.getEntryAtPosition(mouseX, mouseY);
                if (groupSelected != null && groupPanel.isMouseOver(mouseX, mouseY)) {
                    this.controller.onGroupSelected(((GroupSlot)groupSelected).getGroup().getGuid());
                }
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * A drop over a group row transfers the guids of all dragged waypoints to that group. This is
     * checked before either panel receives the release.
     */
    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        GroupPanel<GroupSlot> groupPanel = this.panelBinder.getGroupPanel();
        if (groupPanel == null) return;
        Slot child = groupPanel.getEntryAtPosition(mouseX, mouseY);
        List<WaypointSlot> draggingSlots = this.currentWaypointPanel != null ? this.currentWaypointPanel.getDraggingSlots() : null;
        if (draggingSlots != null && child != null) {
            WaypointGroup groupTo = ((GroupSlot)child).getGroup();
            List<String> waypointGuids = draggingSlots.stream().map(slot -> slot.getWaypoint().getGuid()).collect(Collectors.toList());
            this.controller.onTransferWaypoints(groupTo.getGuid(), waypointGuids);
        }
        groupPanel.mouseReleased(mouseX, mouseY, state);
        if (this.currentWaypointPanel != null) {
            this.currentWaypointPanel.mouseReleased(mouseX, mouseY, state);
        }
        super.func_146286_b(mouseX, mouseY, state);
    }

    /**
     * Works only while the left button is held. If any root slot is already dragging, nothing is
     * updated. Otherwise every root slot is given the cursor position so that a drag can start.
     */
    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
        if (!Mouse.isButtonDown(0) || this.currentWaypointPanel == null || this.currentWaypointPanel.getRootSlots() == null) return;
        List<WaypointSlot> rootSlots = this.currentWaypointPanel.getRootSlots();
        boolean alreadyDragging = false;
        for (WaypointSlot slot : rootSlots) {
            if (!slot.isDragging()) continue;
            alreadyDragging = true;
            break;
        }
        if (alreadyDragging) return;
        for (WaypointSlot slot : rootSlots) {
            slot.updateDragging(mouseX, mouseY);
        }
    }

    /**
     * Mouse input such as scrolling goes only to the panel under the cursor. The group panel is
     * checked first.
     */
    @Override
    public void func_146274_d() {
        super.func_146274_d();
        Point2D.Double mousePos = this.getMousePos();
        int mouseX = (int)mousePos.getX();
        int mouseY = (int)mousePos.getY();
        GroupPanel<GroupSlot> groupPanel = this.panelBinder.getGroupPanel();
        if (groupPanel != null && groupPanel.isMouseOver(mouseX, mouseY)) {
            groupPanel.handleMouseInput();
        } else if (this.currentWaypointPanel != null && this.currentWaypointPanel.isMouseOver(mouseX, mouseY)) {
            this.currentWaypointPanel.handleMouseInput();
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // Escape always goes to the superclass, even while the search box has focus. A key the
        // box consumes updates lastSearch and searches at once, so the tick does not repeat the
        // search.
        if (this.searchTextBox != null && this.searchTextBox.func_146206_l() && keyCode != Keyboard.KEY_ESCAPE) {
            // A key the box does not consume falls through to the inherited key handling below.
            if (this.searchTextBox.func_146201_a(typedChar, keyCode)) {
                this.lastSearch = this.searchTextBox.func_146179_b();
                this.updateSearch(this.lastSearch);
                return;
            }
        }
        super.func_73869_a(typedChar, keyCode);
    }

    /**
     * Ignored while updateDimButton is setting the drop-down from code, so syncing the display
     * never feeds back as a user filter change. A null provider id sends a null filter.
     */
    private void updateDimFilter(Button button) {
        if (this.updatingDim) {
            return;
        }
        WorldData.DimensionProvider selected = (WorldData.DimensionProvider)((DropDownItem)button).getId();
        String value = selected == null ? null : selected.getDimensionId();
        this.controller.onDimensionFilterChanged(value);
    }

    /**
     * The controller's "all" value and null both show as no specific dimension. The finally block
     * resets updatingDim even if setting the drop-down throws, so later user picks are not
     * swallowed.
     */
    private void updateDimButton() {
        if (this.dimButton == null) {
            return;
        }
        this.updatingDim = true;
        try {
            String displayDim = this.controller.getGroupDimDisplay();
            this.dimButton.setDim(displayDim != null && !"all".equals(displayDim) ? displayDim : null);
        }
        finally {
            this.updatingDim = false;
        }
    }

    /**
     * Relabels the enable item from the current spec. It does nothing before the actions drop-down
     * has been built.
     */
    private void updateEnabledButton() {
        if (this.enableAll == null) {
            return;
        }
        EnableItemSpec enableSpec = this.resolveEnableItemSpec();
        this.enableAll.setMessage(new ChatComponentTranslation(enableSpec.labelKey(), new Object[0]));
        this.enableAll.setTooltip(Constants.getString(enableSpec.tooltipKey()));
    }

    /**
     * Does nothing with an empty selection. The controller receives a step that opens the
     * confirmation popup. Global waypoints that cannot be deleted are counted apart: with 5
     * selected and 2 such globals, the popup shows 3 deletable and 2 skipped. Deletion runs only
     * when the popup closes with true.
     */
    private void onDeleteSelected(Button button) {
        Set<String> selected = this.controller.getSelectedWaypointGuids();
        if (selected.isEmpty()) {
            return;
        }
        this.controller.onDeleteSelected(() -> {
            int skippedGlobals = this.controller.countUndeletableGlobals(selected);
            int deletable = selected.size() - skippedGlobals;
            DeleteConfirmMultiSelectPopup popup = new DeleteConfirmMultiSelectPopup(deletable, skippedGlobals);
            popup.setOnClosed(doDelete -> {
                if (doDelete.booleanValue()) {
                    this.controller.onDeleteSelectedConfirmed();
                }
            });
            popup.display();
        });
    }

    /**
     * Global overlay waypoints are left out of the shared list, and the controller's skip count is
     * passed along. With 4 selected and 1 global overlay waypoint, 3 guids are shared and 1 is
     * reported as skipped.
     */
    private void onShareSelected(Button button) {
        Set<String> selected = this.controller.getSelectedWaypointGuids();
        if (selected.isEmpty()) {
            return;
        }
        int skipped = this.controller.countUnshareableGlobals(selected);
        List<String> shareable = selected.stream().filter(g -> !WaypointStore.getInstance().isGlobalOverlayWaypoint(g)).collect(Collectors.toList());
        this.controller.onShareSelected(shareable, skipped);
    }

    /**
     * Passes the checkbox's new toggled state, so checking selects all waypoints and unchecking
     * clears the selection.
     */
    private void onSelectAll(Button button) {
        this.controller.onSelectAll(((CheckBox)button).getToggled());
    }

    /**
     * Reads the search box's focus state, so it needs init to have created the box.
     */
    public boolean isSearchFocused() {
        return this.searchTextBox.func_146206_l();
    }

    /**
     * Removes both event subscriptions and clears the two static callbacks so that they no longer
     * point at this closed screen. Both stores are then bulk-saved, and the inherited close
     * handling runs last.
     */
    @Override
    public void func_146281_b() {
        CommonEventRegistry.WAYPOINT_GROUP_EVENT.unsubscribe(this, JM.MOD_ID);
        CommonEventRegistry.WAYPOINT_EVENT.unsubscribe(this, JM.MOD_ID);
        WaypointAvailableScopesCache.setOnUpdate(null);
        WaypointStore.setOnScopeDataChanged(null);
        WaypointStore.getInstance().bulkSave();
        WaypointGroupStore.getInstance().bulkSave();
        super.func_146281_b();
    }

    /**
     * Selecting a drop-down item presses it, which runs the callback given to that item.
     */
    @Override
    public void setSelected(DropDownItem button) {
        button.press();
    }

    /**
     * Gets the settings popup's result and reloads only when something was edited.
     */
    private void onGroupSettings(boolean edited) {
        if (edited) {
            this.controller.onStoresChanged();
        }
    }

    /**
     * Public entry point for selecting a group from its slot. It expects a GroupSlot and goes
     * through the same controller call as a click.
     */
    public void updateSelectedGroup(Slot groupSelected) {
        this.controller.onGroupSelected(((GroupSlot)groupSelected).getGroup().getGuid());
    }

    /**
     * Looks up the group for the controller's selected guid in the group store. It is used for the
     * new-waypoint editor and the "wp_sort" setting.
     */
    private WaypointGroupImpl getSelectedGroup() {
        return WaypointGroupStore.getInstance().get(this.controller.getViewState().selectedGroupGuid());
    }
}
