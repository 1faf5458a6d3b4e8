package journeymap.client.ui.component;

import java.util.function.Consumer;

import journeymap.client.ui.component.layouts.LayoutElement;

import net.minecraft.client.Minecraft;

public class ScrollListLayoutPane<T extends LayoutSlot> extends ScrollListPane<T> {
    protected final int offset = 7;
    protected float alpha = 1;

    /**
     * Creates a new instance of the ScrollListLayoutPane class.
     *
     * @param client     The Minecraft client
     * @param itemHeight The height of the list items
     */
    public ScrollListLayoutPane(Minecraft client, int x, int y, int width, int height, int itemHeight) {
        super(client, x, y, width, height, itemHeight);
    }

    /**
     * Updates the size and position of this GUI list.
     */
    @Override
    public void updateSize(int width, int height, int left, int top) {
        this.field_148155_a = width;
        this.field_148158_l = height;
        this.field_148153_b = top;
        this.field_148154_c = top + height;
        // field_148152_e sits 3 left of left, and field_148151_d follows it by width, so left 10
        // and width 200 give 7 and 207.
        this.field_148152_e = left - 3;
        this.field_148151_d = this.field_148152_e + width;
        // Both are pulled in by offset (7), so width 200 and left 10 give scrollbarX 203 and
        // listWidth 193.
        this.scrollbarX = this.field_148155_a + left - offset;
        this.listWidth = this.field_148155_a - offset;
    }

    /**
     * Sets the width of the list and repositions the scrollbar accordingly.
     */
    @Override
    public void setListWidth(int width) {
        // field_148155_a 200 and width 100 give scrollbarX 143 and listWidth 93.
        this.scrollbarX = (this.field_148155_a + width) / 2 - offset;
        this.listWidth = width - offset;
    }

    public void visitSlots(Consumer<LayoutElement> visitor) {
        this.getRootSlots().forEach(slot -> slot.getLayout().visitWidgets(visitor));
    }

    public void initSlots() {
        this.getRootSlots().forEach(LayoutSlot::init);
    }

    public void repositionSlots() {
        this.getRootSlots().forEach(LayoutSlot::repositionElements);
    }

    @Override protected void renderItem(int mouseX, int mouseY, float partialTick, int index, int left, int top, int width, int height) {
        final LayoutSlot<?> entry = this.getEntry(index);
        // The entry is drawn first so its layout widgets render on top of it.
        super.renderItem(mouseX, mouseY, partialTick, index, left, top, width, height);
        entry.getLayout().visitWidgets((widget) -> widget.render(mouseX, mouseY, partialTick));
    }
}
