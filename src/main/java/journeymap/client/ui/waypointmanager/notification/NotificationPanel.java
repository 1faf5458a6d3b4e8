/*
 * A scroll-list pane that lays out manager rows inside a one-pixel frame. It sends mouse presses
 * to the buttons inside its rows before the default list handling runs. updateSize, setListWidth
 * and setPosX keep the scrollbar one pixel inside the width given by field_148155_a. Rendering
 * skips the background and selection highlight and draws the frame after the list, so the frame
 * sits on top.
 */
package journeymap.client.ui.waypointmanager.notification;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.ScrollListLayoutPane;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.waypointmanager.ManagerSlot;

import net.minecraft.client.Minecraft;

public class NotificationPanel<T extends ManagerSlot> extends ScrollListLayoutPane<T> {
    /**
     * One-pixel inset used for the scrollbar position, the list width and the frame.
     */
    final int offset = 1;

    public NotificationPanel(Minecraft mc, int width, int height, int rowHeight) {
        super(mc, 0, 0, width, height, rowHeight);
        this.hpad = 1;
    }


    @Override
    public void updateSize(int width, int height, int x, int y) {
        super.updateSize(width, height, x, y);
        // Places the scrollbar at x plus field_148155_a, minus the one-pixel offset.
        this.scrollbarX = this.field_148155_a + x - offset;
        this.listWidth = this.field_148155_a - offset;
    }

    @Override
    public void setListWidth(int width) {
        this.scrollbarX = (this.field_148155_a + width) / 2 - offset;
        this.listWidth = width - offset;
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int mouseEvent) {
        if (this.isMouseOver(mouseX, mouseY)) {
            // Every button under the mouse in every root slot is pressed, not just the first one
            // found. The default list handling still runs afterwards.
            this.getRootSlots().forEach(s -> s.getLayout().visitWidgets(w -> {
                if (w instanceof Button && ((Button) w).func_146116_c(Minecraft.func_71410_x(), mouseX, mouseY)) {
                    ((Button) w).onPress();
                }
            }));
            return super.mouseClicked(mouseX, mouseY, mouseEvent);
        } else {
            // Presses outside the pane are not handled here.
            return false;
        }
    }

    @Override
    public void func_148128_a(int mouseX, int mouseY, float partialTick) {
        super.func_148128_a(mouseX, mouseY, partialTick);
        int x = this.getX();
        int y = this.getY();
        RenderContext ctx = RenderBackends.get().context(null);
        // Top and bottom edges extend four offsets past field_148155_a. The right edge is one
        // pixel taller so it closes the bottom-right corner.
        DrawUtil.drawRectangle(ctx, x, y, this.field_148155_a + (offset * 4), 1.0D, 4210752, 1.0F);
        DrawUtil.drawRectangle(ctx, x, y + this.field_148158_l, this.field_148155_a + (offset * 4), 1.0D, 4210752, 1.0F);
        DrawUtil.drawRectangle(ctx, x, y, 1.0D, this.field_148158_l, 4210752, 1.0F);
        DrawUtil.drawRectangle(ctx, x + this.field_148155_a + (offset * 4), y, 1.0D, this.field_148158_l + offset, 4210752, 1.0F);
    }

    @Override
    protected void renderBackground(int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    protected void renderSelection(int top, int width, int height, int outerColor, int innerColor) {
    }

    public void setPosX(int x) {
        this.field_148152_e = x;
        // Moving the left edge also moves field_148151_d and the scrollbar, so the width stays the
        // same.
        this.field_148151_d = x + this.field_148155_a;
        this.scrollbarX = this.field_148155_a + x - offset;
    }
}
