package journeymap.client.ui.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.option.SlotMetadata;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiSlot;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * A scrolling list of {@link Slot} rows on the vanilla GuiSlot bounds (field_148152_e left,
 * field_148151_d right, field_148153_b top, field_148154_c bottom). Rows start 4 pixels below the
 * top, one slot height (field_148149_f) apart, inset by hpad from the left; the scrollbar sits
 * at scrollbarX. The screen owning the list draws it with func_148128_a, which does no input, and
 * passes clicks to mouseClicked.
 */
public class ScrollListPane<T extends Slot> extends GuiSlot {
    private static final int SCROLLBAR_WIDTH = 6;

    /**
     * Lines of the hovered row's tooltip, kept while the same lines stay hovered; lastTooltipTime
     * is when they were first hovered, and hoverDelay how long (ms) to wait before showing them.
     */
    public String[] lastTooltip;
    public long lastTooltipTime;
    public long hoverDelay = 800;

    protected int hpad = 4;
    protected int scrollbarX;
    protected int listWidth;

    private final List<T> rootSlots = new ArrayList<>();
    private T selected;
    private boolean focused = false;
    private boolean draggingScrollbar = false;

    public ScrollListPane(Minecraft mc, int x, int y, int width, int height, int itemHeight) {
        super(mc, width, height, y, y + height, itemHeight);
        this.field_148152_e = x;
        this.field_148151_d = x + width;
        // For example, x 10 and width 200 put the scrollbar at 204 and leave 194 pixels for the
        // rows.
        this.scrollbarX = x + width - SCROLLBAR_WIDTH;
        this.listWidth = width - SCROLLBAR_WIDTH;
    }

    /**
     * Sets the size and the left and top edges.
     */
    public void updateSize(int width, int height, int left, int top) {
        this.field_148155_a = width;
        this.field_148158_l = height;
        this.field_148153_b = top;
        this.field_148154_c = top + height;
        this.field_148152_e = left;
        this.field_148151_d = left + width;
        this.scrollbarX = left + width - SCROLLBAR_WIDTH;
        this.listWidth = width - SCROLLBAR_WIDTH;
    }

    /**
     * Sets the width of the rows; the scrollbar goes to their right.
     */
    public void setListWidth(int width) {
        // Unlike updateSize, this ties the scrollbar to the rows rather than to the right edge, so
        // the scrollbar can fall inside or outside the list's bounds.
        this.scrollbarX = this.field_148152_e + width;
        this.listWidth = width;
    }

    /**
     * Replaces the rows.
     */
    public void setSlots(List<T> slots) {
        this.rootSlots.clear();
        this.rootSlots.addAll(slots);
        // The old selection may not be among the new rows; clearing it also unfocuses it.
        setSelected(null);
    }

    public List<T> getRootSlots() {
        return rootSlots;
    }

    /**
     * The rows, as getRootSlots.
     */
    public List<T> children() {
        return rootSlots;
    }

    /**
     * Keeps the scroll within the rows after they change.
     */
    public void updateSlots() {
        func_148145_f(0);
    }

    public int getItemHeight() {
        return this.field_148149_f;
    }

    public int getItemCount() {
        return rootSlots.size();
    }

    public T getSelected() {
        return selected;
    }

    /**
     * Selects the row, or nothing for null.
     */
    @SuppressWarnings("unchecked")
    public void setSelected(Slot entry) {
        // The old row is unfocused first, so at most one row is focused. Reselecting the same row
        // leaves it focused.
        if (this.selected != null) {
            this.selected.setFocused(false);
        }
        // The cast is unchecked at runtime. A Slot that is not a T fails only later, where it is
        // used as a T.
        this.selected = (T) entry;
        if (entry != null) {
            entry.setFocused(true);
        }
    }

    /**
     * Whether the last click given to the list was on it.
     */
    public boolean isFocused() {
        return focused;
    }

    public int getTop() {
        return this.field_148153_b;
    }

    public int getHeight() {
        return this.field_148158_l;
    }

    public T getEntry(int index) {
        return rootSlots.get(index);
    }

    public int getX() {
        return this.field_148152_e;
    }

    public int getY() {
        return this.field_148153_b;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= this.field_148152_e && mouseX < this.field_148151_d && mouseY >= this.field_148153_b && mouseY < this.field_148154_c;
    }

    /**
     * The row under the mouse, or null when the mouse is off the rows or outside the list.
     */
    public T getEntryAtPosition(double mouseX, double mouseY) {
        // The hpad margins and the scrollbar column hold no row.
        if (!isMouseOver(mouseX, mouseY) || mouseX < getRowLeft() || mouseX >= getRowLeft() + getRowWidth()) {
            return null;
        }
        // For example, top 20, no scroll and row height 10 put row 0 at 24. Mouse y 50 gives
        // offset 26, which is row 2.
        final int offset = (int) Math.floor(mouseY) - getRowTop(0);
        // This check is needed because integer division rounds toward zero. Without it, an offset
        // of -5 would give index 0 and hit the first row from above.
        if (offset < 0) {
            return null;
        }
        final int index = offset / this.field_148149_f;
        return index < rootSlots.size() ? rootSlots.get(index) : null;
    }

    /**
     * Selects the row under the mouse and passes the press to it (Slot.func_148278_a). Returns
     * whether the row used it.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        // Every click sets focus, so a click elsewhere stops keyTyped until the list is clicked
        // again.
        this.focused = isMouseOver(mouseX, mouseY);
        // The scrollbar can be grabbed only when the rows overflow, which is the same test that
        // decides whether it is drawn.
        if (focused && mouseButton == 0 && func_148135_f() > 0 && mouseX >= scrollbarX && mouseX < scrollbarX + SCROLLBAR_WIDTH) {
            draggingScrollbar = true;
            scrollToMouse(mouseY);
            return true;
        }
        final T entry = getEntryAtPosition(mouseX, mouseY);
        if (entry == null) {
            return false;
        }
        // If the same row object is in the list twice, the first index is used.
        final int index = rootSlots.indexOf(entry);
        setSelected(entry);
        return entry.func_148278_a(index, mouseX, mouseY, mouseButton, mouseX - getRowLeft(), mouseY - getRowTop(index));
    }

    /**
     * A release ends a scrollbar drag.
     */
    public boolean mouseReleased(int mouseX, int mouseY, int mouseButton) {
        final boolean wasDragging = draggingScrollbar;
        // A release of any button ends the drag. The return is true only when a drag was under
        // way.
        draggingScrollbar = false;
        return wasDragging;
    }

    /**
     * The current mouse event: the wheel over the list scrolls it half a row a step, and a move
     * while the scrollbar is held drags it.
     */
    public void handleMouseInput() {
        final Minecraft mc = this.field_148161_k;
        // With no screen open, the list's own width stands in for the screen width.
        final int screenWidth = mc.field_71462_r != null ? mc.field_71462_r.field_146294_l : this.field_148155_a;
        // This scales display pixels to GUI pixels: a display 1920 wide, a screen 480 wide and
        // event x 960 give 240. Math.max avoids division by zero.
        final int mouseX = Mouse.getEventX() * screenWidth / Math.max(1, mc.field_71443_c);
        final int mouseY = guiMouseY();
        final int wheel = Mouse.getEventDWheel();
        if (wheel != 0 && isMouseOver(mouseX, mouseY)) {
            // Only the wheel's direction counts. A positive wheel value scrolls toward the top;
            // with a row height of 20, each step moves 10 pixels.
            func_148145_f(-Integer.signum(wheel) * this.field_148149_f / 2);
        } else if (draggingScrollbar) {
            scrollToMouse(mouseY);
        }
    }

    /**
     * Up and down move the selection to the row above or below. Returns whether the key was used.
     */
    public boolean keyTyped(char typedChar, int keyCode) {
        if (!focused || rootSlots.isEmpty() || (keyCode != Keyboard.KEY_UP && keyCode != Keyboard.KEY_DOWN)) {
            return false;
        }
        // With nothing selected, -1 makes Down pick row 0, and Up is clamped to row 0 as well.
        final int current = selected == null ? -1 : rootSlots.indexOf(selected);
        // The clamp keeps Up on the first row and Down on the last row.
        final int next = Math.max(0, Math.min(rootSlots.size() - 1, current + (keyCode == Keyboard.KEY_UP ? -1 : 1)));
        setSelected(rootSlots.get(next));
        return true;
    }

    /**
     * The event's mouse y in GUI coordinates, from the screen showing the list.
     */
    private int guiMouseY() {
        final Minecraft mc = this.field_148161_k;
        final int screenHeight = mc.field_71462_r != null ? mc.field_71462_r.field_146295_m : this.field_148158_l;
        // LWJGL counts y from the bottom, so the value is flipped. For example, a screen 240 high
        // on a display 960 high gives event y 0 as 239, the bottom row of pixels.
        return screenHeight - Mouse.getEventY() * screenHeight / Math.max(1, mc.field_71440_d) - 1;
    }

    /**
     * Scrolls so the thumb's middle is at the mouse.
     */
    private void scrollToMouse(int mouseY) {
        final int viewHeight = this.field_148154_c - this.field_148153_b;
        final int maxScroll = func_148135_f();
        if (maxScroll > 0 && viewHeight > 0) {
            // For example, top 20, view 100 and maxScroll 300 give content 400. Mouse y 70 gives
            // 50/100 * 400 - 50 = 150.
            final int target = (int) ((mouseY - this.field_148153_b) / (double) viewHeight * (maxScroll + viewHeight) - viewHeight / 2.0);
            // func_148145_f takes a change in scroll, so the current amount is subtracted from the
            // target.
            func_148145_f(target - func_148148_g());
        }
    }

    protected boolean isSelectedItem(int index) {
        // Rows are compared by identity, not by equals.
        return selected != null && selected == rootSlots.get(index);
    }

    /**
     * Draws the background, the rows in view with the selected one highlighted, and the scrollbar
     * when the rows do not fit. It also tracks the hovered row's tooltip.
     */
    @Override
    public void func_148128_a(int mouseX, int mouseY, float partialTick) {
        renderBackground(mouseX, mouseY, partialTick);

        final T hovered = getEntryAtPosition(mouseX, mouseY);
        String[] tooltip = null;
        if (hovered != null) {
            final SlotMetadata metadata = hovered.getCurrentTooltip(mouseX, mouseY);
            if (metadata != null) {
                tooltip = metadata.getTooltip();
            }
        }
        // The arrays are compared by content, so an equal tooltip rebuilt each frame keeps its
        // start time. Two nulls count as equal.
        if (!Arrays.equals(tooltip, lastTooltip)) {
            lastTooltip = tooltip;
            lastTooltipTime = System.currentTimeMillis();
        }

        final int left = getRowLeft();
        final int width = getRowWidth();
        for (int index = 0; index < rootSlots.size(); index++) {
            final int top = getRowTop(index);
            // Rows partly in view are drawn; rows wholly above or below are skipped. Skipped rows
            // keep the bounds from their last place call.
            if (top + this.field_148149_f >= this.field_148153_b && top <= this.field_148154_c) {
                rootSlots.get(index).place(left, top, width, this.field_148149_f);
                renderItem(mouseX, mouseY, partialTick, index, left, top, width, this.field_148149_f);
            }
        }

        renderScrollbar();
    }

    protected void renderItem(int mouseX, int mouseY, float partialTick, int index, int left, int top, int width, int height) {
        final T entry = getEntry(index);
        // The mouse must also be inside the list, so a row partly scrolled out is not hovered from
        // the part outside.
        final boolean isHovered = mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height && isMouseOver(mouseX, mouseY);
        entry.renderBack(index, top, left, width, height, mouseX, mouseY, isHovered, partialTick);
        // The selection frame goes between the row's back and its front.
        if (isSelectedItem(index)) {
            renderSelection(top, width, height, 0xFF808080, 0xFF000000);
        }
        entry.render(index, top, left, width, height, mouseX, mouseY, isHovered, partialTick);
    }

    /**
     * A one-pixel frame in outerColor around a fill in innerColor, both 0xAARRGGBB.
     */
    protected void renderSelection(int top, int width, int height, int outerColor, int innerColor) {
        final RenderContext ctx = RenderBackends.get().context(null);
        final int left = getRowLeft();
        // The low 24 bits are the colour and the top byte is the alpha. >>> keeps 0xFF as 255
        // rather than -1, so 0xFF808080 draws 0x808080 at alpha 1.0.
        DrawUtil.drawRectangle(ctx, left, top, width, height, outerColor & 0xFFFFFF, (outerColor >>> 24) / 255F);
        DrawUtil.drawRectangle(ctx, left + 1, top + 1, width - 2, height - 2, innerColor & 0xFFFFFF, (innerColor >>> 24) / 255F);
    }

    protected void renderBackground(int mouseX, int mouseY, float partialTicks) {
        final RenderContext ctx = RenderBackends.get().context(null);
        // The half-dark fill covers the whole bounds, scrollbar column included.
        DrawUtil.drawRectangle(ctx, this.field_148152_e, this.field_148153_b, this.field_148155_a, this.field_148158_l, 0x000000, 0.5F);
    }

    private void renderScrollbar() {
        final int viewHeight = this.field_148154_c - this.field_148153_b;
        final int contentHeight = func_148138_e();
        final int maxScroll = func_148135_f();
        if (maxScroll <= 0) {
            return;
        }
        // The thumb is as much of the track as the view is of the content, at least 32 pixels.
        final int thumbHeight = Math.max(32, Math.min(viewHeight, viewHeight * viewHeight / contentHeight));
        // The scroll is clamped so the thumb never passes the track's end. For example, scroll 150
        // of 300 with view 100 and thumb 32 puts the thumb 34 pixels down.
        final int thumbTop = this.field_148153_b + Math.min(maxScroll, func_148148_g()) * (viewHeight - thumbHeight) / maxScroll;
        final RenderContext ctx = RenderBackends.get().context(null);
        DrawUtil.drawRectangle(ctx, scrollbarX, this.field_148153_b, SCROLLBAR_WIDTH, viewHeight, 0x000000, 1.0F);
        DrawUtil.drawRectangle(ctx, scrollbarX, thumbTop, SCROLLBAR_WIDTH, thumbHeight, 0xC0C0C0, 1.0F);
    }

    @Override
    protected int func_148127_b() {
        return rootSlots.size();
    }

    /**
     * A click found by GuiSlot's own polling selects the row; mouseClicked does the same and also
     * passes the press on.
     */
    @Override
    protected void func_148144_a(int index, boolean doubleClick, int mouseX, int mouseY) {
        setSelected(rootSlots.get(index));
    }

    @Override
    protected boolean func_148131_a(int index) {
        return isSelectedItem(index);
    }

    @Override
    protected void func_148123_a() {
        renderBackground(this.field_148150_g, this.field_148162_h, 0);
    }

    @Override
    protected void func_148126_a(int index, int x, int y, int slotHeight, Tessellator tessellator, int mouseX, int mouseY) {
        // Rows are drawn at the padded row width, not at GuiSlot's own width.
        renderItem(mouseX, mouseY, 0, index, x, y, getRowWidth(), slotHeight);
    }

    private int getRowLeft() {
        return this.field_148152_e + hpad;
    }

    private int getRowWidth() {
        return listWidth - hpad * 2;
    }

    private int getRowTop(int index) {
        // For example, top 20, scroll 30, row 2 and height 10 give 20 + 4 - 30 + 20 = 14.
        return this.field_148153_b + 4 - func_148148_g() + index * this.field_148149_f;
    }
}
