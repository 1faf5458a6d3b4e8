/*
 * A popup screen that lists waypoint slots in a scrolling panel and returns the checked waypoints
 * as its response, or closes on Cancel without one. func_73866_w_ builds a vertical layout with a
 * title row, a header row with a select-all checkbox, a 250x125 spacer and a row holding the
 * Import and Cancel buttons. The panel is not part of that layout. repositionElements copies the
 * spacer's final position onto the panel, and the mouse handlers and renderPopupScreen pass input
 * and drawing to it directly. Each slot keeps its own checked state, which importSelected reads
 * back.
 */
package journeymap.client.ui.waypointmanager.notification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import journeymap.client.Constants;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class NotificationScreen extends PopupButtonScreen<List<ClientWaypointImpl>> {
    private NotificationPanel<WaypointNotificationSlot> waypointPanel;
    private List<WaypointNotificationSlot> slots;

    private SpacerElement waypointPanelSpacer;

    public NotificationScreen(IChatComponent title) {
        super(title);
    }

    @Override
    protected void repositionElements() {
        // The layout is arranged before it is centred because centring uses its measured size, and
        // the spacer only has final coordinates after both steps, so the panel is placed last.
        this.layout.arrangeElements();
        FrameLayout.centerInRectangle(this.layout, 0, 0, this.field_146294_l, this.field_146295_m);
        if (waypointPanel != null && waypointPanelSpacer != null) {
            // The 250x125 here must match the spacer built in func_73866_w_, or the panel would
            // cover or leave gaps around the header and button rows.
            waypointPanel.updateSize(250, 125, waypointPanelSpacer.getX(), waypointPanelSpacer.getY());
            waypointPanel.repositionSlots();
        }
    }

    @Override
    public void func_73866_w_() {
        // Every call recreates all widgets and a new panel, so the old renderables are cleared
        // first; otherwise a repeated call would draw widgets twice.
        this.clearRenderables();
        slots = buildSlots();
        waypointPanel = new NotificationPanel<>(field_146297_k, 0, 0, 20);

        LinearLayout headerLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        LinearLayout bottomButtonsLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        LinearLayout titleRow = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        titleRow.addChild(new StringWidget(this.title.func_150259_f().func_150255_a(new ChatStyle()
                .func_150238_a(EnumChatFormatting.AQUA)
                .func_150228_d(true)), 200, fontRenderer));

        this.layout.addChild(titleRow, LayoutSettings.defaults().alignHorizontallyCenter());
        this.layout.addChild(headerLayout);
        waypointPanelSpacer = new SpacerElement(250, 125);
        this.layout.addChild(waypointPanelSpacer);
        this.layout.addChild(bottomButtonsLayout, LayoutSettings.defaults().alignHorizontallyCenter());

        CheckBox selectAllCheckBox = new CheckBox(Constants.getString("jm.colorpalette.select_all"), false, this::onSelectAll);
        selectAllCheckBox.setTooltip(Constants.getString("jm.common.waypoint.select_all"));
        headerLayout.addChild(selectAllCheckBox);
        headerLayout.addChild(new SpacerElement(75, 0));
        headerLayout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.waypoint.notification.from").func_150255_a(new ChatStyle()
                .func_150228_d(true)), 40, fontRenderer));

        IChatComponent importLabel = new ChatComponentTranslation("jm.common.waypoint.notification.import");
        bottomButtonsLayout.addChild(new Button(20 + fontRenderer.func_78256_a(importLabel.func_150254_d()), 20, importLabel, this::importSelected));

        IChatComponent cancelLabel = new ChatComponentTranslation("jm.common.cancel");
        bottomButtonsLayout.addChild(new Button(20 + fontRenderer.func_78256_a(cancelLabel.func_150254_d()), 20, cancelLabel, this::cancel));

        // Only widgets reachable from the layout become renderables, so the panel must be drawn
        // and fed input separately.
        layout.visitWidgets(widget -> {
            addRenderable(widget);
        });

        waypointPanel.setSlots(slots);
        waypointPanel.initSlots();
        // Called last because the spacer has no coordinates until the layout has been arranged,
        // and the panel takes its position from the spacer.
        this.repositionElements();
    }

    private void cancel(Button button) {
        this.func_146281_b();
    }

    private void importSelected(Button button) {
        // Only root slots are examined, and the result keeps the panel's slot order; if nothing is
        // checked, the list is empty.
        List<ClientWaypointImpl> list = waypointPanel.getRootSlots().stream().filter(WaypointNotificationSlot::isChecked).map(WaypointNotificationSlot::getWaypoint).collect(Collectors.toList());
        setResponseAndClose(list);
    }

    private void onSelectAll(Button button) {
        // The checkbox's new state is written to every root slot, so one click either selects all
        // or clears all, overwriting any slots ticked one by one.
        Boolean toggled = ((CheckBox)button).getToggled();
        waypointPanel.getRootSlots().forEach(slot -> {
            slot.setChecked(toggled);
        });
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        if (waypointPanel != null) {
            // The panel is not a registered widget, so it gets each click itself before the
            // screen's own handling.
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
        // Here super runs first and the panel reads the input afterwards, unlike the click and
        // release handlers.
        super.func_146274_d();
        if (waypointPanel != null) {
            waypointPanel.handleMouseInput();
        }
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        renderLayoutElements(mouseX, mouseY, partialTicks);
        if (this.waypointPanel != null) {
            waypointPanel.func_148128_a(mouseX, mouseY, partialTicks);
            // A tooltip appears only if the pointer is over the panel, a tooltip was recorded and
            // more than hoverDelay ms have passed since lastTooltipTime. For example, with
            // hoverDelay 500 and lastTooltipTime 10000, it appears from 10501 ms, drawn 15 px
            // below the cursor.
            if (waypointPanel.isMouseOver(mouseX, mouseY) && waypointPanel.lastTooltip != null) {
                if (System.currentTimeMillis() - waypointPanel.lastTooltipTime > waypointPanel.hoverDelay) {
                    func_146283_a(Arrays.asList(waypointPanel.lastTooltip), mouseX,  mouseY + 15);
                }
            }
        }
    }

    protected List<WaypointNotificationSlot> buildSlots() {
        ArrayList<WaypointNotificationSlot> list = new ArrayList<>();
        WaypointStore.getInstance().getExternalWaypoints().getXaeroWaypoints().forEach(wp -> {
        });
        return list;
    }
}
