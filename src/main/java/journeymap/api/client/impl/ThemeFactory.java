/*
 * Builds buttons and toggles bound to one shared Theme. Each API IThemeButton.Action is wrapped as
 * the press callback the ThemeButton and ThemeToggle constructors take. Each callback casts the
 * pressed button to IThemeButton before calling doAction.
 */
package journeymap.api.client.impl;

import journeymap.api.v2.client.fullscreen.IThemeButton;
import journeymap.client.ui.theme.Theme;
import journeymap.client.ui.theme.ThemeButton;
import journeymap.client.ui.theme.ThemeToggle;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public abstract class ThemeFactory {
    /**
     * Passed to every button this factory builds.
     */
    protected final Theme theme;

    protected ThemeFactory(Theme theme) {
        this.theme = theme;
    }

    public ThemeButton getThemeToggleButton(@NotNull String labelOn, @NotNull String labelOff, @NotNull ResourceLocation icon, @NotNull final IThemeButton.Action onPress) {
        return new ThemeToggle(theme, labelOn, labelOff, icon, b -> onPress.doAction((IThemeButton) b));
    }

    public ThemeButton getThemeButton(@NotNull String labelOn, @NotNull String labelOff, @NotNull ResourceLocation icon, @NotNull final IThemeButton.Action onPress) {
        // Unlike the two-label toggle, this constructor takes an extra argument between icon and
        // callback, given null here.
        return new ThemeButton(theme, labelOn, labelOff, icon, null, b -> onPress.doAction((IThemeButton) b));
    }

    public ThemeButton getThemeToggleButton(@NotNull String label, @NotNull ResourceLocation icon, @NotNull final IThemeButton.Action onPress) {
        return new ThemeToggle(theme, label, icon, b -> onPress.doAction((IThemeButton) b));
    }

    public ThemeButton getThemeButton(@NotNull String label, @NotNull ResourceLocation icon, @NotNull final IThemeButton.Action onPress) {
        return new ThemeButton(theme, label, icon, b -> onPress.doAction((IThemeButton) b));
    }
}
