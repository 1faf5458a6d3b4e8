package journeymap.client.ui.theme;

import journeymap.api.v2.client.fullscreen.IThemeToolBar;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.ButtonList;
import journeymap.client.ui.component.buttons.Button;

/**
 * A row of theme buttons on the fullscreen map, drawn in a theme: a dark strip behind the buttons,
 * then the buttons.
 */
public class ThemeToolbar implements IThemeToolBar {
    private static final int PADDING = 2;

    private final Theme theme;
    private final ButtonList buttonList;

    public ThemeToolbar(Theme theme, ButtonList buttonList) {
        this.theme = theme;
        this.buttonList = buttonList;
    }

    public ButtonList getButtonList() {
        return buttonList;
    }

    /**
     * Places the buttons in a row at y, from x rightwards when leftToRight, else leftwards with
     * the row ending at x.
     */
    public void layoutHorizontal(int x, int y, boolean leftToRight, int gap) {
        buttonList.layoutHorizontal(x, y, leftToRight, gap);
    }

    /** Draws the strip behind the buttons and the buttons; an empty toolbar draws nothing. */
    public void draw(int mouseX, int mouseY) {
        // With no buttons the bounds would keep their start values.
        if (buttonList.isEmpty()) {
            return;
        }
        // Buttons at x 10 and 32, 20 wide, give a strip from 8, 46 wide, with the padding of 2 on
        // each side.
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int top = Integer.MAX_VALUE;
        for (Button button : buttonList) {
            left = Math.min(left, button.getX());
            right = Math.max(right, button.getRightX());
            top = Math.min(top, button.getY());
        }
        // The strip's height is the list's height, not one worked out from the buttons.
        DrawUtil.drawRectangle(RenderBackends.get().context(null), left - PADDING, top - PADDING,
                right - left + 2 * PADDING, buttonList.getHeight() + 2 * PADDING, 0x000000, 0.4f);
        buttonList.draw(mouseX, mouseY);
    }
}
