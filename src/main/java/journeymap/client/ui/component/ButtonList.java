package journeymap.client.ui.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import journeymap.client.ui.component.buttons.Button;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;

/**
 * A row of buttons handled together: sized, styled, laid out side by side and drawn.
 */
public class ButtonList extends ArrayList<Button> {

    public ButtonList(Button... buttons) {
        // The varargs array is copied into the list, so later changes to the array do not show
        // here.
        super(Arrays.asList(buttons));
    }

    /**
     * Every button in the list must be a {@link Button}.
     */
    public ButtonList(List<GuiButton> buttons) {
        for (GuiButton button : buttons) {
            // A GuiButton that is not a Button makes this cast throw ClassCastException, and the
            // list is never built.
            add((Button) button);
        }
    }

    public void setHeights(int height) {
        forEach(button -> button.setHeight(height));
    }

    /**
     * Fits each button's width to its label.
     */
    public void fitWidths(FontRenderer fontRenderer) {
        forEach(button -> button.fitWidth(fontRenderer));
    }

    public void setDefaultStyle(boolean defaultStyle) {
        forEach(button -> button.setDefaultStyle(defaultStyle));
    }

    /**
     * Sets on every button whether it is enabled, draws its background and is visible.
     */
    public void setOptions(boolean enabled, boolean drawBackground, boolean visible) {
        for (Button button : this) {
            button.setEnabled(enabled);
            button.setDrawBackground(drawBackground);
            button.setVisible(visible);
        }
    }

    /**
     * The tallest button's height.
     */
    public int getHeight() {
        // Starting at zero makes an empty list report height 0.
        int height = 0;
        for (Button button : this) {
            height = Math.max(height, button.getHeight());
        }
        return height;
    }

    /**
     * Places the buttons in a row at y with the gap between them: from x rightwards when
     * leftToRight, otherwise leftwards with the row ending at x (the first button rightmost).
     * Returns this list.
     */
    public ButtonList layoutHorizontal(int x, int y, boolean leftToRight, int gap) {
        int next = x;
        for (Button button : this) {
            button.setPosY(y);
            if (leftToRight) {
                button.setPosX(next);
                // For example, x 10, widths 20 and 30 and gap 4 put the buttons at 10 and 34.
                next += button.jmGetWidth() + gap;
            } else {
                // For example, x 100, widths 20 and 30 and gap 4 put the first button at 80 and
                // the second at 46 (76 - 30).
                button.setPosX(next - button.jmGetWidth());
                next -= button.jmGetWidth() + gap;
            }
        }
        return this;
    }

    public void draw(int mouseX, int mouseY) {
        final Minecraft mc = Minecraft.func_71410_x();
        for (Button button : this) {
            button.func_146112_a(mc, mouseX, mouseY);
        }
    }
}
