package journeymap.api.v2.client.fullscreen;

import net.minecraft.util.ResourceLocation;

/**
 * Adds plugin buttons, drawn in the map's theme, to the fullscreen map. A toggle button switches
 * between its on and off state each time it is pressed; two labels give one per state.
 */
public interface ThemeButtonDisplay {
    /**
     * toggled is the state the button starts in.
     */
    IThemeButton addThemeToggleButton(String labelOn, String labelOff, ResourceLocation icon, boolean toggled, IThemeButton.Action onPress);

    IThemeButton addThemeButton(String labelOn, String labelOff, ResourceLocation icon, IThemeButton.Action onPress);

    /**
     * The one label is shown in both states.
     */
    IThemeButton addThemeToggleButton(String label, ResourceLocation icon, boolean toggled, IThemeButton.Action onPress);

    /**
     * A plain button with one label.
     */
    IThemeButton addThemeButton(String label, ResourceLocation icon, IThemeButton.Action onPress);
}
