/*
 * Builds theme toolbars for fullscreen-map API callers. Each getNewToolbar call casts the given
 * buttons to ThemeButton, wraps them in a ButtonList and a ThemeToolbar that uses the theme
 * inherited from ThemeFactory, and appends that toolbar to a list that getToolbarList hands out.
 */
package journeymap.api.client.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import journeymap.api.v2.client.fullscreen.CustomToolBarBuilder;
import journeymap.api.v2.client.fullscreen.IThemeButton;
import journeymap.api.v2.client.fullscreen.IThemeToolBar;
import journeymap.client.ui.component.ButtonList;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.client.ui.theme.Theme;
import journeymap.client.ui.theme.ThemeButton;
import journeymap.client.ui.theme.ThemeToolbar;

import net.minecraft.client.gui.GuiButton;

public class ThemeToolbarDisplayFactory extends ThemeFactory implements CustomToolBarBuilder
{
    private final List<ThemeToolbar> toolbarList = new ArrayList<>();
    private final Fullscreen fullscreen;

    public ThemeToolbarDisplayFactory(Theme theme, Fullscreen fullscreen)
    {
        super(theme);
        this.fullscreen = fullscreen;
    }

    @Override
    public IThemeToolBar getNewToolbar(IThemeButton... themeButtons)
    {
        List<GuiButton> buttonList = new ArrayList<>();
        // Every argument must really be a ThemeButton, because any other IThemeButton
        // implementation makes this cast throw ClassCastException.
        Arrays.stream(themeButtons).forEach(b -> buttonList.add((ThemeButton) b));
        ThemeToolbar themeToolbar = new ThemeToolbar(theme, new ButtonList(buttonList));
        this.toolbarList.add(themeToolbar);
        return themeToolbar;
    }

    /**
     * Returns the live list itself rather than a copy, and nothing here ever removes from it.
     */
    public List<ThemeToolbar> getToolbarList()
    {
        return toolbarList;
    }
}
