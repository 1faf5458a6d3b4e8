/*
 * Fills the screen's button list with the items, then lays them out from the first item shown:
 * items before it and any that overflow the pane's height are hidden. Layout runs again whenever
 * the width, position or scroll offset changes. Each render draws every item and shows the tooltip
 * of the last visible item under the mouse. Closing, whether from outside clicks, item presses or
 * elsewhere, runs through one method that tells the drop-down button.
 */
package journeymap.client.ui.component.screens;

import java.util.List;

import journeymap.api.v2.client.ui.component.LayeredScreen;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.dropdown.DropDownButton;
import journeymap.client.ui.component.dropdown.DropDownItem;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.util.ChatComponentText;

import org.lwjgl.input.Mouse;

/**
 * A drop-down's pane, opened as a layer over the screen holding the button: its items one under
 * another, scrolled by the wheel when they do not all fit. Choosing an item closes the pane and
 * then presses the item; a click outside the pane, or Escape, just closes it.
 */
public class ScrollPaneScreen extends LayeredScreen {
    private final DropDownButton dropDownButton;
    private final List<DropDownItem> items;
    private int paneWidth;
    private final int paneHeight;
    private int paneX;
    private int paneY;
    /**
     * When set, the backdrop is drawn fully opaque; otherwise at 0.8 alpha.
     */
    private boolean renderSolidBackground = false;
    /**
     * Index of the first item shown.
     */
    private int firstItem = 0;

    /**
     * Items are not laid out here; that waits for the screen's init.
     */
    public ScrollPaneScreen(DropDownButton dropDownButton, List<DropDownItem> items, int paneWidth, int paneHeight, int x, int y) {
        super(new ChatComponentText(""));
        this.dropDownButton = dropDownButton;
        this.items = items;
        this.paneWidth = paneWidth;
        this.paneHeight = paneHeight;
        this.paneX = x;
        this.paneY = y;
    }

    public void setRenderSolidBackground(boolean renderSolidBackground) {
        this.renderSolidBackground = renderSolidBackground;
    }

    public void setPaneWidth(int paneWidth) {
        this.paneWidth = paneWidth;
        layoutItems();
    }

    public void setPosition(int x, int y) {
        this.paneX = x;
        this.paneY = y;
        layoutItems();
    }

    @Override
    public void func_73866_w_() {
        // The list is replaced, so the superclass's click handling sees only these items as
        // buttons.
        field_146292_n.clear();
        field_146292_n.addAll(items);
        layoutItems();
    }

    /**
     * Places the items from the first one shown; those that do not fit the pane are hidden.
     */
    private void layoutItems() {
        int y = paneY;
        for (int i = 0; i < items.size(); i++) {
            final DropDownItem item = items.get(i);
            item.setWidth(paneWidth);
            item.setPosition(paneX, y);
            // Example: a pane 60 high with 20-high items and firstItem 1 hides item 0, shows items
            // 1 to 3 at offsets 0, 20 and 40, and hides item 4, which would end at 80.
            final boolean shown = i >= firstItem && y + item.getHeight() <= paneY + paneHeight;
            item.setVisible(shown);
            if (shown) {
                // y moves on only for shown items, so a hidden item is left at the y of the next
                // item shown.
                y += item.getHeight();
            }
        }
    }

    @Override
    public void renderPopupScreenBackground(int mouseX, int mouseY, float partialTick) {
        DrawUtil.drawRectangle(RenderBackends.get().context(null), paneX, paneY, paneWidth, paneHeight, 0x000000, renderSolidBackground ? 1.0F : 0.8F);
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        DropDownItem hovered = null;
        for (DropDownItem item : items) {
            item.func_146112_a(field_146297_k, mouseX, mouseY);
            if (item.isVisible() && item.isMouseOver(mouseX, mouseY)) {
                hovered = item;
            }
        }
        // The last matching item in list order wins when several report the mouse over them.
        if (hovered != null && !hovered.getWrappedTooltip().isEmpty()) {
            func_146283_a(hovered.getWrappedTooltip(), mouseX, mouseY);
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // The right and bottom edges count as outside.
        if (mouseX < paneX || mouseY < paneY || mouseX >= paneX + paneWidth || mouseY >= paneY + paneHeight) {
            func_146281_b();
            return;
        }
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Closing comes first, so paneClosed reaches the drop-down before the item's press runs.
        func_146281_b();
        ((Button) button).onPress();
    }

    /**
     * The wheel scrolls one item a step.
     */
    @Override
    public void func_146274_d() {
        final int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            int shown = 0;
            for (DropDownItem item : items) {
                if (item.isVisible()) {
                    shown++;
                }
            }
            // A positive wheel moves toward earlier items. Example: 10 items with 4 shown clamp
            // firstItem to 0 through 6; wheel up at 0 stays 0.
            firstItem = Math.max(0, Math.min(items.size() - shown, firstItem - Integer.signum(wheel)));
            layoutItems();
            // Returning here keeps the wheel event from the superclass.
            return;
        }
        super.func_146274_d();
    }

    /**
     * Closes the pane.
     */
    @Override
    public void func_146281_b() {
        super.func_146281_b();
        // Runs after the superclass close, on every path that closes the pane.
        dropDownButton.paneClosed();
    }
}
