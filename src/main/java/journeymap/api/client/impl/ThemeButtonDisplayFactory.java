/*
 * Collects the buttons a caller adds to a themed display. Each add method builds a ThemeButton or
 * ThemeToggle through the inherited ThemeFactory helpers. Toggles also get their starting state.
 * Every button is appended to one list in call order and returned to the caller as an
 * IThemeButton. getThemeButtonList exposes that same list.
 */
package journeymap.api.client.impl;

import java.util.ArrayList;
import java.util.List;

import journeymap.api.v2.client.fullscreen.IThemeButton;
import journeymap.api.v2.client.fullscreen.ThemeButtonDisplay;
import journeymap.client.ui.theme.Theme;
import journeymap.client.ui.theme.ThemeButton;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public class ThemeButtonDisplayFactory extends ThemeFactory implements ThemeButtonDisplay {

    /**
     * Every added button, in add order. Nothing here removes entries, so repeated adds accumulate.
     */
    private final List<ThemeButton> themeButtonList = new ArrayList<>();

    public ThemeButtonDisplayFactory(Theme theme) {
        super(theme);
    }

    @Override
    public IThemeButton addThemeToggleButton(@NotNull String labelOn, @NotNull String labelOff, @NotNull ResourceLocation icon, boolean toggled, @NotNull IThemeButton.Action onPress) {
        ThemeButton button = getThemeToggleButton(labelOn, labelOff, icon, onPress);
        // The starting toggle state is set after construction and before the button is stored.
        button.setToggled(toggled);
        this.themeButtonList.add(button);
        return button;
    }

    @Override
    public IThemeButton addThemeButton(@NotNull String labelOn, @NotNull String labelOff, @NotNull ResourceLocation icon, @NotNull IThemeButton.Action onPress) {
        ThemeButton button = getThemeButton(labelOn, labelOff, icon, onPress);
        this.themeButtonList.add(button);
        return button;
    }

    @Override
    public IThemeButton addThemeToggleButton(@NotNull String label, @NotNull ResourceLocation icon, boolean toggled, @NotNull IThemeButton.Action onPress) {
        ThemeButton button = getThemeToggleButton(label, icon, onPress);
        button.setToggled(toggled);
        this.themeButtonList.add(button);
        return button;
    }

    @Override
    public IThemeButton addThemeButton(@NotNull String label, @NotNull ResourceLocation icon, @NotNull IThemeButton.Action onPress) {
        ThemeButton button = getThemeButton(label, icon, onPress);
        this.themeButtonList.add(button);
        return button;
    }

    /**
     * Returns the live list, not a copy. Caller edits show up here, and later adds show up for the
     * caller.
     */
    public List<ThemeButton> getThemeButtonList() {
        return this.themeButtonList;
    }
}
