/*
 * Draws one row of the waypoint-group list and turns clicks on it into calls on the shared
 * GroupSlotActions. init builds a horizontal layout of delete, edit and enable buttons, then the
 * group name and its waypoint count. render records the row bounds each frame, and isMouseOver,
 * renderTransferStatus and repositionElements reuse them. Hover tooltips come from whichever
 * button is under the mouse, or else from the group summary built once in the constructor. Mouse
 * presses select the row, and a double-click opens the group for editing.
 */
package journeymap.client.ui.waypointmanager.group;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import journeymap.api.v2.common.event.common.WaypointGroupEvent;
import journeymap.api.v2.common.tuple.Tuple2;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.BasicImageButton;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.Layout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.ImagePopupButton;
import journeymap.client.ui.component.widgets.ColoredStringWidget;
import journeymap.client.ui.option.SlotMetadata;
import journeymap.client.ui.waypointmanager.ManagerSlot;
import journeymap.common.waypoint.WaypointGroupStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

import org.jetbrains.annotations.NotNull;

public class GroupSlot extends ManagerSlot {
    /**
     * The group shown by this row; equals compares rows by this group's guid.
     */
    private final WaypointGroup group;

    /**
     * Row bounds. The constructor sets width and height, and render overwrites all four with the
     * rectangle it was last drawn in.
     */
    private int width;
    private int height;
    boolean selected = false;
    private int x;
    private int y;
    /**
     * True when this row shows WaypointGroupStore.ALL; that row gets spacers instead of buttons
     * and is never styled as disabled.
     */
    private final boolean isAll;
    protected final GroupSlotActions actions;
    /**
     * Built only in the constructor, so the waypoint count it shows is the one from when the row
     * was created.
     */
    private ToolTipMeta tooltips;
    private LinearLayout layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

    public GroupSlot(WaypointGroup group, int width, int height, GroupSlotActions actions) {
        this.group = group;
        this.width = width;
        this.height = height;
        buildTooltips();
        this.isAll = WaypointGroupStore.ALL.getGuid().equals(group.getGuid());
        this.actions = actions;
    }

    /**
     * Editing is blocked only when the actions report a read-only scope; both the delete and edit
     * buttons use this.
     */
    protected boolean canEdit() {
        return !actions.isReadOnlyScope();
    }

    @Override
    public void repositionElements() {
        this.layout.arrangeElements();
        FrameLayout.centerInRectangle(layout, x, y, width, height);
    }

    @Override
    public void init() {
        // Recreates the layout on every call, so calling init again does not stack a second set of
        // buttons onto the old one.
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        var count = this.group.getWaypointIds().size();
        var name = WaypointGroupStore.displayName(this.group);

        layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        boolean canEdit = canEdit();

        // Each spacer matches a 14x14 button, so the ALL row's name and count line up with the
        // columns of the other rows.
        if (isAll) {
            layout.addChild(new SpacerElement(14, 14));
        }
        else {
            // The popup confirms the delete, and its Tuple2 result is handed to deleteGroup.
            var deleteButton = layout.addChild(
                    new ImagePopupButton<Tuple2<Boolean, Boolean>>(
                            14, 14,
                            TextureCache.X_OUTLINE_SPRITE,
                            0xFF0000,
                            new ChatComponentTranslation("jm.waypoint.delete_group.label"),
                            () -> new DeleteConfirmGroupPopup(this.group)
                            , this::deleteGroup
                    )
            );
            deleteButton.setTooltip(Constants.getString("jm.waypoint.delete_group.label"));
            deleteButton.setEnabled(canEdit);
        }

        if (isAll) {
            layout.addChild(new SpacerElement(14, 14));
            layout.addChild(new SpacerElement(14, 14));
        }
        else {
            var editButton = layout.addChild(
                    new ImagePopupButton<WaypointGroupEvent>(
                            14, 14,
                            TextureCache.OPTIONS_SPRITE,
                            new ChatComponentTranslation("jm.waypoint.group.edit.label")
                            , () -> new EditGroupPopup(new ChatComponentTranslation("jm.waypoint.group.edit.label"), this.group)
                            , b -> {
                    })
            );
            editButton.setTooltip(Constants.getString("jm.waypoint.group.edit.label"));
            editButton.setEnabled(canEdit);


            // The colour shows the current state (green enabled, red disabled), while the tooltip
            // names the action a click will take.
            layout.addChild(new BasicImageButton(
                            14, 14,
                            TextureCache.uiImage("power.png"),
                            this.group.isEnabled() ? 0x00FF00 : 0xFF0000,
                            this::onEnable,
                            this.getEnabledComponent(group.isEnabled())
                    ))
                    .setTexWidth(10)
                    .setTexHeight(10)
                    .setXOffset(2)
                    .setYOffset(2);
        }

        // Name
        var nameWidth = font.func_78256_a("XXXXXXXX");
        // The name column always has the width of eight X characters, so the count column starts
        // at the same x in every row whatever the name's length.
        var nameComponent = (IChatComponent) new ChatComponentText(name);
        // Disabled groups get gray styling unless the waypoint properties' disableStrikeThrough
        // option is on.
        if (!this.isAll && !this.group.isEnabled() && !JourneymapClient.getInstance().getWaypointProperties().disableStrikeThrough.get()) {
            var disabledStyle = new ChatStyle().func_150238_a(EnumChatFormatting.GRAY).func_150225_c(true);
            nameComponent = nameComponent.func_150259_f().func_150255_a(disabledStyle);
        }
        var nameWidget = layout.addChild(
                new ColoredStringWidget(nameComponent, nameWidth, font).alignLeft(),
                LayoutSettings.defaults().alignVerticallyMiddle()
        );
        nameWidget.setWidth(nameWidth);

        // The count column is as wide as "000" and right-aligned, so counts up to three digits
        // line up.
        layout.addChild(
                new ColoredStringWidget(new ChatComponentText(String.format("%s", count)), font.func_78256_a("000"), font).alignRight(),
                LayoutSettings.defaults().alignVerticallyMiddle()
        );


        this.repositionElements();
    }

    private void onEnable(Button button) {
        // Only asks the actions to toggle the group; the button colour and tooltip stay as they
        // were until init runs again.
        actions.toggleEnabled(group);
    }

    private IChatComponent getEnabledComponent(boolean enabled) {
        return enabled ? new ChatComponentTranslation("jm.waypoint.disable_group") : new ChatComponentTranslation("jm.waypoint.enable_group");
    }

    @Override
    public Layout getLayout() {
        return layout;
    }

    private void buildTooltips() {
        var tooltip = new ArrayList<String>();

        // Lines in order: name, optional description, waypoint count, optional tag (skipped when
        // null or empty), guid.
        tooltip.add(EnumChatFormatting.AQUA + WaypointGroupStore.displayName(group));
        if (this.group.getDescription() != null) {
            var displayDesc = WaypointGroupStore.displayDescription(group);
            tooltip.add(EnumChatFormatting.WHITE + displayDesc);
        }
        tooltip.add(EnumChatFormatting.GREEN + Constants.getString("jm.waypoint.group.edit.waypoints", (long) this.group.getWaypointIds().size()));
        if (this.group.getTag() != null && !this.group.getTag().isEmpty()) {
            tooltip.add(EnumChatFormatting.GREEN + Constants.getString("jm.waypoint.group.edit.tag", this.group.getTag()));
        }
        tooltip.add(EnumChatFormatting.BLUE + Constants.getString("jm.waypoint.group.edit.id", this.group.getGuid()));
        this.tooltips = new ToolTipMeta(tooltip);
    }

    protected void deleteGroup(Tuple2<Boolean, Boolean> tuple2) {
        // Only the second value of the popup's result is passed on to delete.
        this.actions.delete(this.group, tuple2.b());
    }

    @Override
    public int compareTo(@NotNull ManagerSlot o) {
        // Every row compares equal to every other, so sorting leaves the existing order alone.
        return 0;
    }

    @Override
    public Collection<SlotMetadata<GroupSlot>> getMetadata() {
        return Collections.emptyList();
    }

    @Override
    public List<? extends Slot> getChildSlots(int listWidth, int columnWidth) {
        return new ArrayList<>();
    }

    @Override
    public SlotMetadata getLastPressed() {
        return null;
    }

    @Override
    public SlotMetadata getCurrentTooltip() {
        return null;
    }

    @Override
    public SlotMetadata getCurrentTooltip(int mouseX, int mouseY) {
        // The array and AtomicBoolean let the lambda below write results while staying effectively
        // final.
        ToolTipMeta[] buttonTooltip = {null};
        AtomicBoolean overButton = new AtomicBoolean(false);

        // Check to see if we're hovering over any button, and get its tooltip if so
        this.layout.visitWidgets((widget) -> {
            // Only the first hovered button counts. If it has no tooltip, null is returned and the
            // group summary is not used as a fallback.
            if (!overButton.get() && widget instanceof Button button && button.isHovered()) {
                overButton.set(true);
                var tooltip = button.getWrappedTooltip();
                if (tooltip != null && !tooltip.isEmpty()) {
                    buttonTooltip[0] = new ToolTipMeta(tooltip.toArray(new String[0]));
                }
            }
        });

        return overButton.get() ? buttonTooltip[0] : this.tooltips;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public int getColumnWidth() {
        return 0;
    }

    @Override
    public boolean contains(SlotMetadata slotMetadata) {
        return false;
    }

    @Override
    public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        boolean drawHovered = isMouseOver;

        // The list passes y before x. These stored bounds are what later hit tests and the
        // transfer overlay use.
        this.x = x;
        this.y = y;
        this.width = rowWidth;
        this.height = itemHeight;

        this.layout.setPosX(x + 1);
        this.layout.setPosY(y + 1);

        RenderContext ctx = RenderBackends.get().context(null);
        Integer color = drawHovered ? backgroundHover : background;
        // Hovered rows draw fully opaque and others at 0.4. The colour outline therefore gets 0.8
        // normally and 2.0 when hovered.
        float alpha = drawHovered ? 1f : 0.4f;
        DrawUtil.drawRectangle(ctx, x, y, rowWidth, itemHeight, color, alpha);

        // A selected row is painted again in the hover colour at full opacity, so it looks hovered
        // even when the mouse is elsewhere.
        if (this.selected) {
            DrawUtil.drawRectangle(ctx, x, y, rowWidth, itemHeight, backgroundHover, 1.0f);
        }

        this.layout.visitWidgets((widget) -> widget.render(mouseX, mouseY, partialTicks));

        // The outline extends one pixel beyond the row on the top and left.
        if (group.colorOverride() && group.getColor() != null) {
            this.outline(x - 1, y - 1, rowWidth + 1, itemHeight + 1, group.getColor(), alpha * 2f);
        }
    }

    /**
     * Tints the last rendered row bounds green or red at 0.4 alpha. It must come after render,
     * because before that x and y are still 0.
     */
    public void renderTransferStatus(boolean transferable) {
        RenderContext ctx = RenderBackends.get().context(null);
        final int color_bad = 0xff0000;
        final int color_good = 0x00ff00;
        int color = transferable ? color_good : color_bad;

        DrawUtil.drawRectangle(ctx, x, y, width, height, color, 0.4f);
    }

    @Override
    public boolean func_148278_a(int slotIndex, int x, int y, int mouseEvent, int relativeX, int relativeY) {
        var clickTime = Minecraft.func_71386_F();
        // A double-click is a second press of the same button within 250 ms. For example, left
        // presses at 1000 and 1200 ms are 200 ms apart, so they count.
        this.doubleclick = (clickTime - this.lastClickTime) < 250L && this.lastClickButton == mouseEvent;
        // Right-clicks and double-clicks are consumed without changing the selection; the
        // timestamp is still updated so the next press is measured against this one.
        if (mouseEvent == 1 || this.doubleclick) {
            if (this.doubleclick) {
                this.actions.edit(this.group);
            }
            this.lastClickTime = clickTime;
            this.lastClickButton = mouseEvent;
            return true;
        }

        // Here x and y are the click position, tested against the bounds from the last render. A
        // click outside the row clears the selection and returns false.
        this.selected = this.isMouseOver(x, y);
        this.lastClickTime = clickTime;
        this.lastClickButton = mouseEvent;
        return this.selected;
    }

    @Override
    public boolean isMouseOver(int mouseX, int mouseY) {
        // Half-open rectangle: the right and bottom edges themselves lie outside the row.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public WaypointGroup getGroup() {
        return group;
    }

    public String toString() {
        return Objects.toStringHelper(this).add("group", group.getName()).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GroupSlot groupSlot = (GroupSlot) o;
        return Objects.equal(group.getGuid(), groupSlot.group.getGuid());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(group);
    }
}
