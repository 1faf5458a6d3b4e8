/*
 * Shows one waypoint shared with the player as a selectable list row: a checkbox, the waypoint
 * name and the sender in a horizontal layout. init builds the row and a details tooltip once, and
 * must run before setChecked, because the checkbox is created there. Each render call stores the
 * row bounds, draws a translucent box with an outline, then draws the widgets on top. Checked
 * state is kept in a field and mirrored into the checkbox in both directions.
 */
package journeymap.client.ui.waypointmanager.notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.Constants;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.Layout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.client.ui.option.SlotMetadata;
import journeymap.client.ui.waypointmanager.ManagerSlot;
import journeymap.client.waypoint.ClientWaypointImpl;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

import org.jetbrains.annotations.NotNull;

public class WaypointNotificationSlot extends ManagerSlot
{

    /**
     * Row widgets are added in init; render sets its corner, and repositionElements centers it in
     * the last row bounds.
     */
    private LinearLayout layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
    private final ClientWaypointImpl waypoint;
    private final String from;
    private CheckBox checkBox;
    /**
     * Kept in step with checkBox: clicks reach it through checked(Button), and setChecked pushes
     * it back into the box.
     */
    private boolean checked = false;
    /**
     * Built once in init, so later edits to the waypoint are not shown until init runs again.
     */
    private ToolTipMeta tooltip;
    /**
     * Row bounds from the last render call; they stay zero until the first render, and
     * repositionElements centers against them.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    public WaypointNotificationSlot(ClientWaypointImpl waypoint, String from)
    {
        this.from = from;
        this.waypoint = waypoint;
    }

    @Override
    public void repositionElements()
    {
        // Arranging first gives the layout its size, which the centering step needs.
        layout.arrangeElements();
        FrameLayout.centerInRectangle(layout, x, y, width, height);
    }

    @Override
    public void init()
    {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        tooltip = getToolTip();

        // The box always starts unchecked here, whatever the checked field holds; each click calls
        // checked(Button).
        checkBox = layout.addChild(new CheckBox("", false, this::checked),
                LayoutSettings.defaults().alignHorizontallyRight());
        // The name and sender columns have fixed widths of 120 and 85, so rows line up across the
        // list.
        layout.addChild(
                new StringWidget(new ChatComponentText(waypoint.getName()), 120, font).alignLeft(),
                LayoutSettings.defaults().alignVerticallyMiddle());
        layout.addChild(
                new StringWidget(new ChatComponentText(from), 85, font).alignLeft(),
                LayoutSettings.defaults().alignVerticallyMiddle());
        repositionElements();
    }

    private ToolTipMeta getToolTip()
    {
        // Lines come in a fixed order: name, dimension, block position, group id, sender; a
        // waypoint at 10, 64, -3 shows its position as "[x:10, y:64, z:-3]".
        BlockPos pos = waypoint.getBlockPos();
        ArrayList<String> list = new ArrayList<>();
        list.add(buildTooltip(Constants.getString("jm.common.waypoint.notification.name.label"), waypoint.getName()));
        list.add(buildTooltip(Constants.getString("jm.common.waypoint.notification.dim.label"), waypoint.getPrimaryDimension()));
        list.add(buildTooltip(Constants.getString("jm.common.waypoint.notification.block.label"), "[x:"
                + pos.getX() + ", y:" + pos.getY() + ", z:" + pos.getZ() + "]"));
        list.add(buildTooltip(Constants.getString("jm.common.waypoint.notification.group.label"), waypoint.getGroupId()));
        list.add(buildTooltip(Constants.getString("jm.common.waypoint.notification.shared_by.label"), from));

        return new ToolTipMeta(list);
    }

    private String buildTooltip(String key, String value)
    {
        // The label is aqua and underlined, and the formatting is reset before the green value, so
        // the underline ends at the label.
        return EnumChatFormatting.AQUA.toString() + EnumChatFormatting.UNDERLINE + key + EnumChatFormatting.RESET +
                " " + EnumChatFormatting.GREEN + value;
    }

    @Override
    public Collection<SlotMetadata> getMetadata()
    {
        return null;
    }

    @Override
    public List<? extends Slot> getChildSlots(int listWidth, int columnWidth)
    {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
    }

    @Override
    public boolean contains(SlotMetadata slotMetadata)
    {
        return false;
    }

    @Override
    public Layout getLayout()
    {
        return layout;
    }

    @Override
    public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks)
    {
        // Stored so that repositionElements can center the layout in the row most recently drawn.
        this.x = x;
        this.y = y;
        this.width = rowWidth;
        this.height = itemHeight;

        // The layout is inset 3 pixels from the row's corner.
        layout.setPosX(x + 3);
        layout.setPosY(y + 3);
        RenderContext ctx = RenderBackends.get().context(null);
        // A black fill at 0.25 alpha, 5 pixels narrower than the row, with a 0xC0C0C0 outline of
        // the same size.
        DrawUtil.drawRectangle(ctx, x, y, rowWidth - 5, itemHeight, 0, 0.25f);
        outline(x, y, rowWidth - 5, itemHeight, 0xC0C0C0, 0.25f);
        // Widgets are drawn after the background so they appear on top of it.
        layout.visitWidgets(widget -> widget.render(mouseX, mouseY, partialTicks));
    }

    @Override
    public SlotMetadata getLastPressed()
    {
        return null;
    }

    private void checked(Button button)
    {
        // Only the checkbox built in init registers this callback, so the cast holds.
        setChecked(((CheckBox) button).getToggled());
    }

    @Override
    public int compareTo(@NotNull ManagerSlot o)
    {
        return 0;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public ClientWaypointImpl getWaypoint()
    {
        return waypoint;
    }

    public void setChecked(boolean checked)
    {
        // Needs init to have run first, since checkBox is only created there.
        this.checked = checked;
        this.checkBox.setToggled(checked);

    }

    /**
     * Get the slot tooltip, unless one of the slot's buttons is hovered.
     *
     * @return slot metadata
     */
    @Override
    public SlotMetadata getCurrentTooltip()
    {
        // A lambda can't assign a local variable, so the flag is kept in an AtomicBoolean; any
        // hovered Button clears it.
        AtomicBoolean showTooltip = new AtomicBoolean(true);
        layout.visitWidgets(widget -> {
            if (widget instanceof Button)
                if (((Button) widget).isHovered())
                    showTooltip.set(false);
        });

        return showTooltip.get() ? tooltip : null;
    }
}
