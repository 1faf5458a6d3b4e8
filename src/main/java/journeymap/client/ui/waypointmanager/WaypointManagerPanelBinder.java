package journeymap.client.ui.waypointmanager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import journeymap.client.ui.component.ScrollListPane;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.client.ui.waypointmanager.group.GlobalOverlayGroupSlot;
import journeymap.client.ui.waypointmanager.group.GroupPanel;
import journeymap.client.ui.waypointmanager.group.GroupSlot;
import journeymap.client.ui.waypointmanager.group.GroupSlotActions;
import journeymap.client.ui.waypointmanager.waypoint.GlobalOverlayWaypointSlot;
import journeymap.client.ui.waypointmanager.waypoint.WaypointPanel;
import journeymap.client.ui.waypointmanager.waypoint.WaypointSlot;
import journeymap.client.ui.waypointmanager.waypoint.WaypointSlotActions;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointStore;

/** This binds (pardon the pun) the central group and waypoint panels as well as handles the repositioning and building of GroupSlots and WaypointSlots. In
 * addition, it hosts the add, remove, and layout of central group and waypoint panels and associated states. */
public class WaypointManagerPanelBinder
{
    private final WaypointManager screen;
    private final Consumer<LayoutElement> addWidget;
    private final Consumer<LayoutElement> removeWidget;
    private final Consumer<ScrollListPane<?>> addRenderableWidget;
    private final GroupSlotActions groupActions;
    private final WaypointSlotActions waypointActions;
    private final Map<String, WaypointPanel<WaypointSlot>> waypointPanels = new HashMap<>();
    private GroupPanel<GroupSlot> groupPanel;
    private final int sidePanelSize;
    private int panelYOffset;

    public WaypointManagerPanelBinder(WaypointManager screen, Consumer<LayoutElement> addWidget, Consumer<LayoutElement> removeWidget,
                                      Consumer<ScrollListPane<?>> addRenderableWidget,
                                      GroupSlotActions groupActions, WaypointSlotActions waypointActions, int sidePanelSize, int panelYOffset)
    {
        this.screen = screen;
        this.addWidget = addWidget;
        this.removeWidget = removeWidget;
        this.addRenderableWidget = addRenderableWidget;
        this.groupActions = groupActions;
        this.waypointActions = waypointActions;
        this.sidePanelSize = sidePanelSize;
        this.panelYOffset = panelYOffset;
    }

    /** Sets the vertical offset applied to the panels.
     *
     * @param panelYOffset vertical offset in pixels */
    public void setPanelYOffset(int panelYOffset)
    {
        this.panelYOffset = panelYOffset;
    }

    /** Initializes {@link GroupPanel} then returns the group panel for external use.
     *
     * @param state        Current screen state
     * @param headerHeight Height of header panel int
     * @param centerHeight Height of center panel int
     * @return the group panel of type {@link GroupSlot} */
    public GroupPanel<GroupSlot> initGroupPanel(WaypointManagerViewState state, int headerHeight, int centerHeight)
    {
        // The group panel sits one pixel from the left edge, starts 15 pixels below the header
        // plus offset, and is one pixel narrower than the side panel; its height leaves room for
        // the center panel and a 25 pixel margin, with 20 pixel slots.
        groupPanel = new GroupPanel<>(screen.getMinecraft(), screen, 1, headerHeight +
                panelYOffset +
                15,
                sidePanelSize -
                        1,
                screen.field_146295_m -
                        centerHeight -
                        25,
                20);
        // Slots must be set and initialized before visitSlots can register their child widgets
        // with the screen.
        List<GroupSlot> groupSlots = buildGroupSlots(state);
        groupPanel.setSlots(groupSlots);
        groupPanel.initSlots();
        // The panel itself is registered as a renderable so it draws and scrolls, while its slot
        // widgets are added separately for input.
        addRenderableWidget.accept(groupPanel);
        groupPanel.visitSlots(addWidget);
        return groupPanel;
    }

    /** Rebuilds the group slots via {@link #buildGroupSlots(WaypointManagerViewState)} and then re-initiates them and selects the current group. This is
     * done by clearing all group slot children from in memory widgets and then rebuilding them
     *
     * @param state Current state of screen */
    public void rebuildGroupSlots(WaypointManagerViewState state)
    {
        // Old slot widgets are removed from the screen before the slot list is replaced; otherwise
        // they would stay registered and keep taking input.
        groupPanel.visitSlots(removeWidget);
        groupPanel.setSlots(buildGroupSlots(state));
        groupPanel.initSlots();
        groupPanel.visitSlots(addWidget);
        // Selection is applied last because the new slots only exist after initSlots; the guid is
        // expected to be already normalized by the query service.
        groupPanel.select(state.selectedGroupGuid());
    }

    /** Retrieves the waypoint panel mapped by group id. Created if not already present.
     *
     * @param groupGuid    Unique group id
     * @param state        Current screen state
     * @param headerHeight Height of header panel int
     * @param centerHeight Height of center panel int
     * @return the {@link WaypointPanel} matching the corresponding group id */
    public WaypointPanel<WaypointSlot> getWaypointPanel(String groupGuid, WaypointManagerViewState state, int headerHeight, int centerHeight)
    {
        // One panel is cached per group guid and reused later, so state and sizes passed on later
        // calls do not change an existing panel; only updateSize does.
        return waypointPanels
                .computeIfAbsent(groupGuid, k ->
                        new WaypointPanel<>(screen.getMinecraft(),
                                sidePanelSize + 4, headerHeight + panelYOffset,
                                screen.field_146294_l - sidePanelSize - 1,
                                screen.field_146295_m - centerHeight - 25,
                                20));
    }

    /** Rebuilds the waypoint slots of a group's panel from the state. Existing slots are removed from the screen first, then new slots are created from
     * the state's waypoint rows, added to the {@link WaypointPanel}, initialized, added to the screen and laid out. */
    public void rebuildWaypointSlots(String groupGuid, WaypointManagerViewState state, int headerHeight, int centerHeight)
    {
        WaypointPanel<WaypointSlot> panel = getWaypointPanel(groupGuid, state, headerHeight, centerHeight);
        // A freshly created panel has no root slots yet, so there is nothing to remove from the
        // screen.
        if (panel.getRootSlots() != null)
        {
            panel.visitSlots(removeWidget);
        }
        // Slot order follows the order of the state's waypoint rows, which the query service has
        // already sorted and filtered.
        List<WaypointSlot> slots = state.waypoints().stream().map(row -> {
            WaypointSlot slot = WaypointStore.getInstance().isGlobalOverlayWaypoint(row.waypoint().getGuid()) ?
                    new GlobalOverlayWaypointSlot(row.waypoint(), waypointActions) :
                    new WaypointSlot(row.waypoint(), waypointActions);
            slot.setSelected(row.selected());
            return slot;
        }).collect(Collectors.toList());

        panel.setSlots(slots);
        panel.initSlots();
        panel.visitSlots(addWidget);
        // Size and position are applied after the widgets are added so the following updateSlots
        // and repositionSlots use the current screen dimensions.
        panel.updateSize(screen.field_146294_l - sidePanelSize - 4, screen.field_146295_m - centerHeight - panelYOffset, sidePanelSize + 2, headerHeight + panelYOffset);
        panel.updateSlots();
        panel.repositionSlots();
    }

    /** Repositions and/resizes all panels for height or width change. */
    public void repositionPanels(int headerHeight, int centerHeight)
    {
        // Update group panel state, height
        groupPanel.updateSize(sidePanelSize - 1, screen.field_146295_m - centerHeight - panelYOffset, 1, headerHeight + panelYOffset);
        groupPanel.updateSlots();
        // Scrolling by the negative of the current scroll amount resets the panel to the top, so
        // the slots are not left offset after a resize.
        groupPanel.func_148145_f(-groupPanel.func_148148_g());
        groupPanel.repositionSlots();
        // Every cached panel is resized, including ones for groups not shown, so switching groups
        // later shows a panel that already fits the screen.
        waypointPanels.forEach((guid, panel) -> {
            panel.updateSize(screen.field_146294_l - sidePanelSize - 4, screen.field_146295_m -
                    centerHeight -
                    panelYOffset,
                    sidePanelSize +
                            2, headerHeight +
                            panelYOffset);
            // Panels whose slots were never built are only resized; updating or scrolling them
            // would have no slots to work on.
            if (panel.getRootSlots() != null)
            {
                panel.updateSlots();
                panel.func_148145_f(-panel.func_148148_g());
                panel.repositionSlots();
            }
        });
    }

    public GroupPanel<GroupSlot> getGroupPanel()
    {
        return groupPanel;
    }

    /**
     * Returns an empty list rather than null when the group has no panel or its slots were never
     * built, so callers can iterate without checks.
     */
    public List<WaypointSlot> getVisibleWaypointSlots(String groupGuid)
    {
        WaypointPanel<WaypointSlot> panel = waypointPanels.get(groupGuid);
        if (panel == null || panel.getRootSlots() == null)
        {
            return Collections.emptyList();
        }
        return panel.getRootSlots();
    }

    /** Creates a group slot for each group row, using the global overlay slot type for global overlay groups. */
    private List<GroupSlot> buildGroupSlots(WaypointManagerViewState state)
    {
        return state.groups().stream().map(row -> {
            // The guid comes from a group row built from the store, so the lookup is expected to
            // find the group.
            WaypointGroupImpl group = WaypointGroupStore.getInstance().get(row.guid());
            return WaypointGroupStore.getInstance().isGlobalOverlayGroup(row.guid()) ?
                    new GlobalOverlayGroupSlot(group, screen.field_146294_l, screen.field_146295_m, groupActions) :
                    new GroupSlot(group, screen.field_146294_l, screen.field_146295_m, groupActions);
        }).collect(Collectors.toList());
    }
}
