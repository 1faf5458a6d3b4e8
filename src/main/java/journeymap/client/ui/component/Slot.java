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
     * Draws the row. Note the top comes before the left.
     */
    public abstract void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks);

    /**
     * A mouse press on this row, with the mouse position and its offset from the row's corner.
     * Returns whether the row used it; by default it does not.
     */
    public boolean func_148278_a(int slotIndex, int mouseX, int mouseY, int mouseEvent, int relativeX, int relativeY) {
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
