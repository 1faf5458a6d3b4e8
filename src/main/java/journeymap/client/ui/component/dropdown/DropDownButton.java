package journeymap.client.ui.component.dropdown;

import java.util.List;

import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.screens.ScrollPaneScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentText;

/**
 * A button that opens a pane listing its items. A press runs the button's OnPress with the
 * button and opens the pane; choosing an item selects it (the button then shows its label), runs
 * the item's action and runs the button's OnPress again, this time with the item.
 */
public class DropDownButton extends Button implements SelectableParent {
    /**
     * At most this many items show at once; the pane scrolls through the rest.
     */
    private static final int MAX_VISIBLE_ITEMS = 8;

    protected List<DropDownItem> items;
    protected DropDownItem selected;
    protected int paneWidth;
    protected ScrollPaneScreen paneScreen;
    /**
     * Extra width added to the button and pane beyond the labels.
     */
    protected int buttonBuffer = 0;
    /**
     * Whether the button's width follows its items' labels (set by setItems).
     */
    protected boolean scaleButtonWidth = true;
    protected DynamicTexture glyphIcon = TextureCache.getTexture(TextureCache.DropDownGlyph);
    /**
     * How far the glyph is turned while the pane is open.
     */
    protected float rotation = 180f;
    /**
     * Whether the pane is open.
     */
    protected boolean visible = false;

    public DropDownButton(String label, OnPress onPress) {
        super(label, onPress);
    }

    /**
     * Replaces the items and builds the pane for them; with scaleButtonWidth the button takes the
     * widest label's width.
     */
    public void setItems(List<DropDownItem> items) {
        this.items = items;
        int widest = 0;
        for (DropDownItem item : items) {
            // Each label plus WIDTH_PAD, the room a fitted button would give it.
            widest = Math.max(widest, fontRenderer.func_78256_a(getLabel(item)) + WIDTH_PAD);
        }
        if (scaleButtonWidth) {
            // Never narrower than the button's own label.
            this.field_146120_f = Math.max(widest, fontRenderer.func_78256_a(this.field_146126_j) + WIDTH_PAD) + buttonBuffer;
        }
        // The pane is never narrower than the button. Widest 80 with buffer 4 on a 100 px button
        // gives 100.
        this.paneWidth = Math.max(widest + buttonBuffer, jmGetWidth());
        for (DropDownItem item : items) {
            item.setWidth(paneWidth);
        }
        // The position passed here is the button's current one; onPress places the pane again at
        // each opening.
        this.paneScreen = new ScrollPaneScreen(this, items, paneWidth, getPaneHeight(), getX(), getPanelLocation());
    }

    /**
     * Selects the item and shows its label, runs its action, then the button's OnPress with it.
     */
    @Override
    public void setSelected(DropDownItem item) {
        this.selected = item;
        setMessage(new ChatComponentText(item.getLabel()));
        item.press();
        // The OnPress receives the item, not the button, so a handler can tell a choice from a
        // press by its argument. This runs even when the same item is chosen again.
        this.onPress.onPress(item);
    }

    /**
     * Selects the item with that id, without running anything; nothing changes when none has it.
     */
    public void setSelectedId(Object id) {
        for (DropDownItem item : items) {
            // Items with a null id never match.
            if (item.getId() != null && item.getId().equals(id)) {
                this.selected = item;
                setMessage(new ChatComponentText(item.getLabel()));
                return;
            }
        }
    }

    public DropDownItem getSelected() {
        return selected;
    }

    public String getLabel(DropDownItem item) {
        return item.getLabel();
    }

    public void setButtonBuffer(int buttonBuffer) {
        this.buttonBuffer = buttonBuffer;
    }

    /**
     * The height of the first items, up to MAX_VISIBLE_ITEMS of them.
     */
    public int getPaneHeight() {
        int height = 0;
        // For example, 12 items 10 px high give 80.
        for (int i = 0; i < items.size() && i < MAX_VISIBLE_ITEMS; i++) {
            height += items.get(i).getHeight();
        }
        return height;
    }

    /**
     * The pane's top: just below the button, or just above it when the pane would pass the bottom
     * of the screen.
     */
    public int getPanelLocation() {
        final Minecraft mc = Minecraft.func_71410_x();
        // With no screen open there is no bottom limit, so the pane always goes below.
        final int screenHeight = mc.field_71462_r != null ? mc.field_71462_r.field_146295_m : Integer.MAX_VALUE;
        final int below = getY() + getHeight();
        // Screen 240 high, button at y 200 and 20 high, pane 80: 220 + 80 > 240, so the pane's top
        // is 120.
        return below + getPaneHeight() > screenHeight ? getY() - getPaneHeight() : below;
    }

    /**
     * Runs the button's OnPress, then opens the pane at the button.
     */
    @Override
    public void onPress() {
        super.onPress();
        // Before setItems, or with no items, the OnPress still runs but nothing opens.
        if (paneScreen != null && !items.isEmpty()) {
            // Placed again because the button may have moved since setItems.
            paneScreen.setPosition(getX(), getPanelLocation());
            this.visible = true;
            paneScreen.display();
        }
    }

    /**
     * Called by the pane when it closes.
     */
    public void paneClosed() {
        this.visible = false;
    }
}
