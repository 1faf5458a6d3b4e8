package journeymap.client.ui.theme;

/**
 * The look of the fullscreen map's buttons and toolbars, by name.
 */
public class Theme {
    /**
     * The theme's only state.
     */
    public final String name;

    public Theme(String name) {
        this.name = name;
    }
}
