/*
 * Lays out image radio buttons for ResourceLocation values in the same column-wrapping grid as its
 * parent, but each cell is a horizontal layout that pairs the button with its image widget,
 * centred vertically. The spacing is tighter than the parent's, so the frame drawn in render is
 * shifted inward to match.
 */
package journeymap.client.ui.component.widgets;

import java.util.Collection;

import journeymap.client.cartography.color.RGB;
import journeymap.client.ui.component.buttons.RadioButton;
import journeymap.client.ui.component.layouts.LinearLayout;

import net.minecraft.client.gui.Gui;
import net.minecraft.util.ResourceLocation;

/**
 * Specialized {@link RadioButtonListWidget} for properties contains an image. The called must note that provided textures will be scaled to fit the given width and height.
 *
 * @param <T> The type of resource to be used
 */
public class ImageRadioButtonListWidget<T extends ResourceLocation> extends RadioButtonListWidget<T> {
    private final int textureHeight;
    private final int textureWidth;

    public ImageRadioButtonListWidget(String titleKey, Collection<T> values, T enabledValue, int textureWidth, int textureHeight, OnChange<T> onChange) {
        super(titleKey, values, enabledValue, onChange);
        this.textureHeight = textureHeight;
        this.textureWidth = textureWidth;
    }

    protected RadioButton createRadioButton(T value) {
        // Every button is 8x8 and shows its image at the stored texture size; it starts selected
        // only when its value is the same instance as enabledValue.
        return new RadioButton.ImageRadioButton(8, 8, this.textureWidth, this.textureHeight, value, value == this.enabledValue, this::onPress);
    }

    protected void buildButtonGrid() {
        this.buttonGrid.rowSpacing(1);
        // Negative column spacing overlaps neighbouring columns by two pixels.
        this.buttonGrid.columnSpacing(-2);
        int row = 0;
        int column = 0;
        for (T value : values) {
            // After MAX_ROWS (4) entries a new column starts: six values fill rows 0-3 of column 0
            // and rows 0-1 of column 1, raising columnCt from 1 to 2.
            if (row >= MAX_ROWS) {
                column++;
                this.columnCt++;
                row = 0;
            }

            final RadioButton button = this.createRadioButton(value);
            this.buttonValueMap.put(button, value);
            LinearLayout layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
            layout.defaultChildLayoutSetting().alignVerticallyMiddle();
            layout.addChild(button);
            // The cast holds because createRadioButton in this class builds an ImageRadioButton.
            layout.addChild(((RadioButton.ImageRadioButton) button).getImageWidget());
            this.buttonGrid.addChild(layout, row++, column);
        }
        addChild(this.buttonGrid);
    }

    @Override
    protected void render(int mouseX, int mouseY) {
        // For a 100x40 grid at (20, 30) the frame runs left 15, top 27, right 122 and bottom 70.
        final int startX = buttonGrid.getX() - HORIZONTAL_PADDING + 1, startY = buttonGrid.getY() - VERTICAL_PADDING;
        // The +1, -5 and -3 adjust the base frame to the tighter spacing.
        final int endX = startX + buttonGrid.jmGetWidth() + HORIZONTAL_PADDING * 2 - 5, endY = startY + buttonGrid.getHeight() + VERTICAL_PADDING * 2 - 3;

        final int color = RGB.toArgb(0x404040, 1F);
        Gui.func_73734_a(startX, startY, endX + 1, startY + 1, color); // TOP
        Gui.func_73734_a(startX, endY, endX + 1, endY + 1, color); // BOTTOM
        Gui.func_73734_a(startX, startY, startX + 1, endY + 1, color); // LEFT
        Gui.func_73734_a(endX, startY, endX + 1, endY + 1, color); // RIGHT
    }
}
