package journeymap.api.v2.client.fullscreen;

/**
 * Builds toolbars of plugin buttons for the fullscreen map.
 */
public interface CustomToolBarBuilder {
    /**
     * Groups buttons made through ThemeButtonDisplay into a single toolbar.
     */
    IThemeToolBar getNewToolbar(IThemeButton... themeButtons);
}
