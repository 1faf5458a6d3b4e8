package journeymap.client.ui.component;

import java.util.Collection;
import java.util.List;

import journeymap.client.ui.option.SlotMetadata;

import net.minecraft.client.gui.Gui;

/**
 * One row of a {@link ScrollListPane}.
 *
 * @param <T> the type of the options the row holds
 */
public abstract class Slot<T> extends Gui {
    /**
     * Where the row was last placed by its list, for isMouseOver.
     */
    protected int slotX;
    protected int slotY;
    protected int slotWidth;
    protected int slotHeight;
    private boolean focused;

    /**
     * Called by the list with the row's bounds before it draws the row.
     */
    void place(int x, int y, int width, int height) {
        // Until the first call, all bounds are zero. Then isMouseOver is false for every point,
        // since a width of 0 admits no x.
        this.slotX = x;
        this.slotY = y;
        this.slotWidth = width;
        this.slotHeight = height;
    }

    /**
     * Whether the point is on the row where it was last placed; the right and bottom edges are
     * outside.
     */
    public boolean isMouseOver(int mouseX, int mouseY) {
        return mouseX >= slotX && mouseY >= slotY && mouseX < slotX + slotWidth && mouseY < slotY + slotHeight;
    }

    /**
     * The width the row was last placed at.
     */
    public int getColumnWidth() {
        return slotWidth;
    }

    /**
     * Whether the row is its list's selected row.
     */
    public boolean isFocused() {
        return focused;
    }

    /**
     * This is package-private so only the list changes it, which keeps focus in step with the
     * list's selection.
     */
    void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * The metadata whose tooltip shows while the point is on the row; by default that of
     * getCurrentTooltip().
     */
    public SlotMetadata getCurrentTooltip(int mouseX, int mouseY) {
        // By default the point is ignored, and the whole row shows one tooltip.
        return getCurrentTooltip();
    }

    /**
     * Draws what goes under the selection frame; nothing by default. The arguments are as for
     * render.
     */
    public void renderBack(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
    }

    /**
     * Draws the row. Note the top comes before the left.
     */
    public abstract void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks);

    /**
     * A mouse press on this row, with the mouse position and its offset from the row's corner.
     * Returns whether the row used it; by default it does not.
     */
    public boolean func_148278_a(int slotIndex, int mouseX, int mouseY, int mouseEvent, int relativeX, int relativeY) {
        // Returning false tells the list the press was not used. The row is still selected before
        // this is called.
        return false;
    }

    public abstract Collection<SlotMetadata<T>> getMetadata();

    public abstract List<? extends Slot<T>> getChildSlots(int listWidth, int columnWidth);

    public abstract SlotMetadata<T> getLastPressed();

    /**
     * The metadata whose tooltip shows while the row is hovered, or null for none.
     */
    public abstract SlotMetadata getCurrentTooltip();

    public abstract void setEnabled(boolean enabled);

    public abstract boolean contains(SlotMetadata<T> slotMetadata);
}
