/*
 * Scrolling list of dimension slots with 1 pixel of padding. A click over the list goes first to
 * the slot under the mouse, then to the default list handling. The selection highlight and the
 * background are not drawn. A 1 pixel dark vertical line is drawn at the left edge after the list.
 */
package journeymap.client.ui.waypointmanager.waypoint;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.ScrollListLayoutPane;
import journeymap.client.ui.component.Slot;

import net.minecraft.client.Minecraft;

public class DimensionPanel<T extends DimensionSlot> extends ScrollListLayoutPane<T>
{
    public DimensionPanel(Minecraft mcIn, int widthIn, int heightIn, int entryHeight)
    {
        super(mcIn, 0, 0, widthIn, heightIn, entryHeight);
        hpad = 1;
    }

    public void setPosX(int x)
    {
        // Moves both horizontal bounds and the scrollbar by the same x, so the list keeps its
        // width and its scrollbar position relative to x.
        this.field_148152_e = x;
        this.field_148151_d = x + field_148155_a;
        this.scrollbarX = field_148155_a + x - offset;
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int mouseEvent)
    {
        // Clicks outside the panel return false without reaching any slot.
        if (this.isMouseOver(mouseX, mouseY))
        {
            Slot entry = this.getEntryAtPosition(mouseX, mouseY);
            // A DimensionSlot handles the click first; the default list handling then still runs
            // and gives the return value.
            if (entry instanceof DimensionSlot)
            {
                ((DimensionSlot) entry).handleClick(mouseX, mouseY);
            }
            return super.mouseClicked(mouseX, mouseY, mouseEvent);
        }
        return false;
    }

    @Override
    public void func_148128_a(int mouseX, int mouseY, float partialTick)
    {
        super.func_148128_a(mouseX, mouseY, partialTick);

        RenderContext ctx = RenderBackends.get().context(null);
        // Drawn after the list so the 1 pixel 0x404040 line sits over its left edge.
        DrawUtil.drawRectangle(ctx, getX(), getTop(), 1.0, getHeight(), 0x404040, alpha);
    }

    @Override
    protected void renderSelection(int top, int width, int height, int edgeColour, int entryColour)
    {
        // Suppress
    }

    @Override
    protected void renderBackground(int mouseX, int mouseY, float partial)
    {
        // suppress
    }
}
