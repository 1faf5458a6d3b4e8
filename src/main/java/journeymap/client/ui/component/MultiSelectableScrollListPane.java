package journeymap.client.ui.component;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

/**
 * Similar to {@link ScrollListPane} but implements support for multi selecting elements.
 *
 * @param <T> The {@link Slot} class the pane should display.
 */
public class MultiSelectableScrollListPane<T extends Slot> extends ScrollListPane<T> {

    /**
     * The currently selected elements.
     */
    private final List<Slot> selectedElements = new ArrayList<>();

    /**
     * Creates a new instance of the MultiSelectableScrollListPane class.
     *
     * @param client     The Minecraft client
     * @param itemHeight The height of the list items
     */
    public MultiSelectableScrollListPane(Minecraft client, int x, int y, int width, int height, int itemHeight) {
        super(client, x, y, width, height, itemHeight);
    }

    public int getTotalItemHeight() {
        // Adds 4 to the row total, so 10 rows of height 20 give 204.
        return this.getItemHeight() * this.getItemCount() + 4;
    }

    /**
     * Selects all elements on the list.
     */
    public void selectAll() {
        // On an empty list nothing changes, so any existing selection is kept rather than cleared.
        if (this.children().isEmpty()) {
            return;
        }
        this.selectedElements.clear();
        this.selectedElements.addAll(this.children());

        // Only assigning a selected element if none is assigned yet
        if (this.getSelected() == null) {
            super.setSelected(this.children().get(0));
        }
    }
    /**
     * @return a reference of the list of selected elements exposed by the GUI item list.
     */
    public List<Slot> getAllSelected() {
        return selectedElements;
    }
    /**
     * @return the amount of selected elements.<p />
     * If no elements are selected, returns 0.
     */
    public int getSelectedCount() {
        return this.selectedElements.size();
    }

    /**
     * Sets the specified item as the only selected list item (overwriting the current selections).
     * While shift is held, the item is instead toggled within the current selection.
     *
     * @param entry The entry to select. Leave at null to not select any item.
     */
    @Override
    public void setSelected(@Nullable Slot entry) {
        if (entry == null) {
            this.selectedElements.clear();
        } else {
            if (!GuiScreen.func_146271_m()) {
                this.selectedElements.clear();
                this.selectedElements.add(entry);
            } else if (this.selectedElements.remove(entry)) {
                // Removed - nothing else to do except updating the selected element
                if (this.selectedElements.isEmpty()) {
                    // With the last toggled entry gone, the base selection is cleared as well, so
                    // it never points at an unselected entry.
                    super.setSelected(null);
                } else if (this.getSelected() == entry) {
                    // If the removed entry was the base selection, it moves to the earliest
                    // remaining entry.
                    super.setSelected(this.selectedElements.get(0));
                }
                // Return early so the removed entry is not set again as the base selection below.
                return;
            } else {
                this.selectedElements.add(entry);
            }
        }

        // Keeps the base single selection on the latest chosen entry, which selectAll and the
        // toggle branch read back through getSelected.
        super.setSelected(entry);
    }

    /**
     * Adds the specified item to the selected elements while keeping the current selection.<p />
     * If the element is already selected, it stays selected.
     *
     * @param entry The item to add to the selected elements.
     */
    public void setSelectedAndKeepCurrent(Slot entry) {
        // Removing is not the purpose of this method.
        if (!this.selectedElements.contains(entry)) {
            // Unlike setSelected, this leaves the base single selection unchanged.
            this.selectedElements.add(entry);
        }
    }

    @Override
    public boolean isSelectedItem(int i) {
        // An index outside children() throws rather than returning false.
        return this.selectedElements.contains(this.children().get(i));
    }

    public boolean isSelectedItem(Slot entry) {
        return this.selectedElements.contains(entry);
    }

    @Override
    protected void renderItem(int mouseX, int mouseY, float partialTicks, int index, int x, int y, int rowWidth, int rowHeight) {
        // Caching the entry so we don't have to keep looking it up.
        final Slot entry = this.getEntry(index);
        final boolean isHovered = entry.isMouseOver(mouseX, mouseY);
        // The background is drawn first, then the selection border, then the entry, so the border
        // sits between them.
        entry.renderBack(index, y, x, rowWidth, rowHeight, mouseX, mouseY, isHovered, partialTicks);
        if (this.isSelectedItem(index)) {
            // -1 is 0xFFFFFFFF, so a focused list gets an opaque white outer border and an
            // unfocused one gets grey.
            final int outerBorderColour = this.isFocused() ? -1 : 0xFF808080;
            this.renderSelection(y, rowWidth, rowHeight, outerBorderColour, 0xFF000000);
        }
        entry.render(index, y, x, rowWidth, rowHeight, mouseX, mouseY, isHovered, partialTicks);
    }

    /**
     * Left empty so the list draws no background.
     */
    @Override
    protected void renderBackground(int mouseX, int mouseY, float partialTicks) {
    }
}
