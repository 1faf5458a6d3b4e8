package journeymap.client.ui.waypointmanager.waypoint;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import journeymap.client.Constants;
import journeymap.client.ui.component.LayoutSlot;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.Layout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.option.SlotMetadata;
import journeymap.client.ui.waypointmanager.ManagerSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * One dimension in the waypoint editor's list: a box that includes the waypoint in the dimension,
 * and a "P" button that marks the dimension as the waypoint's primary one. The list draws the
 * row's widgets; the editor keeps exactly one row primary after each click.
 */
public class DimensionSlot extends LayoutSlot<String>
{
    private final String dimId;
    private final String name;
    private boolean enabled;
    private boolean primary;
    /**
     * This empty placeholder lets getLayout and render work before init, which replaces it.
     */
    private LinearLayout layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
    private CheckBox enabledBox;
    private Button primaryButton;
    /**
     * x, y, width and height hold the last rectangle passed to render. They are zero until the
     * first render, and repositionElements centres within them.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * @param enabled true when the waypoint is shown in this dimension
     * @param primary true when this is the waypoint's primary dimension
     */
    public DimensionSlot(String dimId, String name, boolean enabled, boolean primary)
    {
        this.dimId = dimId;
        this.name = name;
        this.enabled = enabled;
        this.primary = primary;
    }

    public String getDimId()
    {
        return dimId;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isPrimary()
    {
        return primary;
    }

    public void setPrimary(boolean primary)
    {
        this.primary = primary;
        // Before init there is no button. init then builds the label from the current primary
        // value.
        if (primaryButton != null)
        {
            primaryButton.field_146126_j = primaryLabel();
        }
    }

    private String primaryLabel()
    {
        // Green when primary, dark grey otherwise.
        return (primary ? EnumChatFormatting.GREEN : EnumChatFormatting.DARK_GRAY) + "P";
    }

    /**
     * Presses the button under the mouse: the box toggles the dimension, "P" toggles primary.
     */
    public void handleClick(int mouseX, int mouseY)
    {
        Minecraft mc = Minecraft.func_71410_x();
        // Every button containing the point is pressed, the box and "P" alike.
        layout.visitWidgets(widget -> {
            if (widget instanceof Button && ((Button) widget).func_146116_c(mc, mouseX, mouseY))
            {
                ((Button) widget).onPress();
            }
        });
    }

    @Override
    public void init()
    {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        // A fresh layout on each init keeps widgets from being added twice.
        layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        // The name is clipped so the box and the "P" button fit the 120 pixel wide list.
        String label = font.func_78269_a(name, 80);
        // The box writes its toggled state straight into enabled, so isEnabled follows the box.
        enabledBox = layout.addChild(new CheckBox(label, enabled, b -> this.enabled = ((CheckBox) b).getToggled()), LayoutSettings.defaults().alignVerticallyMiddle());
        // This flips only this row, which can leave no row or two rows primary until the editor
        // settles them.
        primaryButton = layout.addChild(new Button(12, 12, new ChatComponentText(primaryLabel()), b -> setPrimary(!primary)), LayoutSettings.defaults().alignVerticallyMiddle());
        repositionElements();
    }

    @Override
    public void repositionElements()
    {
        layout.arrangeElements();
        // The layout is centred in the last render rectangle. Render itself only places it 2
        // pixels from the left and centred vertically.
        FrameLayout.centerInRectangle(layout, x, y, width, height);
    }

    @Override
    public Layout getLayout()
    {
        return layout;
    }

    /**
     * Moves the widgets onto the row; the list draws them afterwards. Note the top comes before
     * the left.
     */
    @Override
    public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks)
    {
        this.x = x;
        this.y = y;
        this.width = rowWidth;
        this.height = itemHeight;
        layout.setPosX(x + 2);
        // For example, an itemHeight of 20 and a layout height of 12 put the top at y + 4.
        layout.setPosY(y + (itemHeight - layout.getHeight()) / 2);
    }

    @Override
    public Collection<SlotMetadata<String>> getMetadata()
    {
        return Collections.emptyList();
    }

    @Override
    public List<? extends Slot<String>> getChildSlots(int listWidth, int columnWidth)
    {
        return Collections.emptyList();
    }

    @Override
    public SlotMetadata<String> getLastPressed()
    {
        return null;
    }

    /**
     * Over the "P" button the tooltip explains it; elsewhere it names the dimension.
     */
    @Override
    public SlotMetadata getCurrentTooltip()
    {
        // Hovering over "P" takes precedence over the dimension tooltip.
        if (primaryButton != null && primaryButton.func_146115_a())
        {
            return new ManagerSlot.ToolTipMeta(new String[]{Constants.getString("jm.waypoint.dimensions.primary.tooltip")});
        }
        return new ManagerSlot.ToolTipMeta(new String[]{name, EnumChatFormatting.BLUE + dimId});
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Both widgets are created together in init, so checking the box alone covers the button
        // too.
        if (enabledBox != null)
        {
            enabledBox.setEnabled(enabled);
            primaryButton.setEnabled(enabled);
        }
    }

    @Override
    public boolean contains(SlotMetadata<String> slotMetadata)
    {
        return false;
    }
}
