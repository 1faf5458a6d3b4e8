/*
 * Forms a vertical layout holding a styled title and a grid of radio buttons, one per value, that
 * works as a single-choice selector. The grid is filled when visitWidgets runs, with subclasses
 * supplying each button through createRadioButton, and buttonValueMap ties every button back to
 * its value. Pressing a button routes to onPress, which clears all states, selects that button and
 * reports its value to the OnChange callback. The title's draw call also draws the frame around
 * the grid, so the frame appears only while the title renders.
 */
package journeymap.client.ui.component.widgets;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import journeymap.client.cartography.color.RGB;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.RadioButton;
import journeymap.client.ui.component.layouts.GridLayout;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.client.ui.component.layouts.LinearLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;

public abstract class RadioButtonListWidget<T> extends LinearLayout {

    protected static final int VERTICAL_PADDING = 3, HORIZONTAL_PADDING = 6;
    protected final Collection<T> values;
    protected final int MAX_ROWS = 4;
    /**
     * Counts the columns in use, starting at 1 for the first column and increased each time the
     * grid wraps.
     */
    protected int columnCt = 1;
    protected T enabledValue;
    protected final Map<RadioButton, T> buttonValueMap;
    protected final GridLayout buttonGrid;
    protected final OnChange<T> onChange;

    public RadioButtonListWidget(String titleKey, Collection<T> values, T enabledValue, OnChange<T> onChange) {
        super(0, 0, Orientation.VERTICAL);
        this.onChange = onChange;
        this.addChild(new Title(titleKey, Minecraft.func_71410_x().field_71466_p, this));
        this.values = values;
        this.enabledValue = enabledValue;
        this.buttonValueMap = new LinkedHashMap<>();
        this.buttonGrid = new GridLayout();
    }

    public void visitWidgets(Consumer<LayoutElement> consumer) {
        // The grid is filled just before the layout walks its children, so the buttons and the
        // grid are present to be visited.
        this.buildButtonGrid();
        super.visitWidgets(consumer);
    }

    protected void buildButtonGrid() {
        this.buttonGrid.rowSpacing(4);
        this.buttonGrid.columnSpacing(3);
        int row = 0;
        int column = 0;
        for (T value : values) {

            // Ten values land as 4, 4 and 2 buttons in columns 0, 1 and 2, leaving columnCt at 3.
            if (row >= MAX_ROWS) {
                column++;
                this.columnCt++;
                row = 0;
            }
            final RadioButton button = this.createRadioButton(value);
            this.buttonValueMap.put(button, value);
            this.buttonGrid.addChild(button, row++, column);
        }
        addChild(this.buttonGrid);
    }

    abstract RadioButton createRadioButton(T value);

    protected void onPress(Button button) {
        final RadioButton radio = (RadioButton) button;
        // Every state is cleared first, so only the pressed button stays selected.
        this.buttonValueMap.forEach((b, t) -> b.setState(false));
        radio.setState(true);
        // The callback gets the value mapped to the pressed button, which is null if that button
        // is not in the map.
        this.onChange.onChange(this.buttonValueMap.get(radio));
    }

    protected void render(int mouseX, int mouseY) {
        final int startX = buttonGrid.getX() - HORIZONTAL_PADDING, startY = buttonGrid.getY() - VERTICAL_PADDING;
        // A 100x40 grid at (20, 30) gives left 14, top 27, right 126 and bottom 73.
        final int endX = startX + buttonGrid.jmGetWidth() + HORIZONTAL_PADDING * 2, endY = startY + buttonGrid.getHeight() + VERTICAL_PADDING * 2;

        final int color = RGB.toArgb(0x404040, 1F);
        Gui.func_73734_a(startX, startY, endX + 1, startY + 1, color); // TOP
        Gui.func_73734_a(startX, endY, endX + 1, endY + 1, color); // BOTTOM
        Gui.func_73734_a(startX, startY, startX + 1, endY + 1, color); // LEFT
        Gui.func_73734_a(endX, startY, endX + 1, endY + 1, color); // RIGHT
    }

    public interface OnChange<T> {
        void onChange(T value);
    }

    private static class Title extends StringWidget {
        private final RadioButtonListWidget parent;

        public Title(String key, FontRenderer fontRenderer, RadioButtonListWidget parent) {
            super(new ChatComponentTranslation(key).func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer);
            this.parent = parent;
        }

        @Override
        protected void renderButton(int mouseX, int mouseY, float partialTick) {
            // Drawing the parent's frame first puts it under the title text.
            this.parent.render(mouseX, mouseY);
            super.renderButton(mouseX, mouseY, partialTick);
        }

    }
}
