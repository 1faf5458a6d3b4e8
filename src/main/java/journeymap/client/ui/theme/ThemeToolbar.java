package journeymap.client.ui.theme;

import journeymap.api.v2.client.fullscreen.IThemeToolBar;
import journeymap.client.ui.component.ButtonList;

/**
 * A row of theme buttons on the fullscreen map, drawn in a theme.
 */
public class ThemeToolbar implements IThemeToolBar {
    private final Theme theme;
    private final ButtonList buttonList;

    public ThemeToolbar(Theme theme, ButtonList buttonList) {
        this.theme = theme;
        this.buttonList = buttonList;
    }
}
