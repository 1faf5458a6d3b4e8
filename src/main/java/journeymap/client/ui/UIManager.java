package journeymap.client.ui;

import java.util.Map;

import journeymap.api.v2.client.ui.component.LayeredScreen;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.client.JourneymapClient;
import journeymap.client.cartography.color.BiomeColor;
import journeymap.client.cartography.color.BlockStateColor;
import journeymap.client.ui.colorpalette.ColorPaletteBiomeEditor;
import journeymap.client.ui.colorpalette.ColorPaletteBlockEditor;
import journeymap.client.ui.colorpalette.ColorPaletteScreen;
import journeymap.client.ui.component.screens.JmUI;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.client.ui.minimap.MiniMap;
import journeymap.client.ui.option.ClientOptionsManager;
import journeymap.client.ui.option.OptionScreen;
import journeymap.client.ui.waypointmanager.WaypointManager;
import journeymap.client.ui.waypointmanager.waypoint.WaypointEditor;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.properties.catagory.Category;
import journeymap.common.properties.config.BooleanField;
import journeymap.common.waypoint.WaypointScope;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Opens and closes the mod's screens, for key bindings and for screens that open one another.
 */
public enum UIManager {
    INSTANCE;

    /**
     * Closes every open screen and returns to the game. Layers over other screens are closed one
     * by one from the top, so each screen under a popup gets its own close.
     */
    public void closeAll() {
        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen screen = mc.field_71462_r;
        while (screen instanceof LayeredScreen) {
            screen.func_146281_b();
            // Stops when the screen did not replace itself rather than looping on it forever; the
            // call after the loop still runs.
            if (mc.field_71462_r == screen) {
                break;
            }
            // Continues with the screen that took its place, while that is still a layered one.
            screen = mc.field_71462_r;
        }
        mc.func_147108_a(null);
    }

    /**
     * Closes the screen whose key was pressed again, returning to the screen it was opened from.
     */
    public void closeWithKeyBind() {
        GuiScreen screen = Minecraft.func_71410_x().field_71462_r;
        if (screen instanceof JmUI) {
            ((JmUI) screen).closeAndReturn();
        } else {
            // Any screen other than a JmUI has nowhere to return to, so everything closes.
            closeAll();
        }
    }

    /**
     * Opens the waypoint manager.
     *
     * @param focusWaypoint the waypoint to show, or null
     * @param returnDisplay the screen to return to when it closes, or null for the game
     */
    public void openWaypointManager(ClientWaypointImpl focusWaypoint, GuiScreen returnDisplay) {
        Minecraft.func_71410_x().func_147108_a(new WaypointManager(focusWaypoint, returnDisplay));
    }

    /**
     * Opens the editor for a new waypoint at the position, or at the player's position for null.
     * It opens over the current screen, if any.
     *
     * @param openedWithHotkey true when opened by a key, so the editor ignores that key's typed
     *                         character
     */
    public void openWaypointEditor(BlockPos pos, boolean openedWithHotkey) {
        new WaypointEditor(openedWithHotkey, pos).display();
    }

    /**
     * Opens the editor for a new waypoint saved into the given scope, over returnDisplay when one
     * is given (opening it first when it is not the current screen).
     */
    public void openWaypointEditor(BlockPos pos, GuiScreen returnDisplay, boolean openedWithHotkey, WaypointScope scope) {
        Minecraft mc = Minecraft.func_71410_x();
        // returnDisplay is set only when it is not already showing; the editor then opens over it.
        if (returnDisplay != null && mc.field_71462_r != returnDisplay) {
            mc.func_147108_a(returnDisplay);
        }
        new WaypointEditor(openedWithHotkey, pos, scope).display();
    }

    /**
     * Opens the options manager on the given categories (all options for none), over the
     * current screen when that is returnDisplay (see {@link ClientOptionsManager#display()}).
     */
    public void openOptionsManager(GuiScreen returnDisplay, Category... categories) {
        new OptionScreen(returnDisplay, categories).display();
    }

    /**
     * The open fullscreen map, or a newly opened one after closing the other screens.
     */
    public Fullscreen getOrOpenFullscreenMap() {
        Minecraft mc = Minecraft.func_71410_x();
        // An open map is reused as it is, and the other screens are left untouched.
        if (mc.field_71462_r instanceof Fullscreen) {
            return (Fullscreen) mc.field_71462_r;
        }
        // Closing first gives each layered popup its own close before the map replaces it.
        closeAll();
        Fullscreen fullscreen = new Fullscreen();
        mc.func_147108_a(fullscreen);
        return fullscreen;
    }

    /**
     * Opens the fullscreen map centred on the waypoint; the map stops following the player.
     */
    public void openFullscreenMap(Waypoint waypoint) {
        Fullscreen fullscreen = getOrOpenFullscreenMap();
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // While following, moveCanvas pans from the player's position, by GUI pixels; the map's
        // width spans zoomLevel blocks.
        fullscreen.setFollow(true);
        // Following +0.5 aims at the block's centre. Zoom 512 over a 256 px wide map is 2 blocks
        // per pixel, so a waypoint 100 blocks east pans 50 px.
        double blocksPerPixel = JourneymapClient.getInstance().getFullMapProperties().zoomLevel.get() / (double) fullscreen.field_146294_l;
        fullscreen.moveCanvas((waypoint.getX() + 0.5 - player.field_70165_t) / blocksPerPixel,
                (waypoint.getZ() + 0.5 - player.field_70161_v) / blocksPerPixel);
    }

    /**
     * Switches the minimap between its two presets.
     */
    public void switchMiniMapPreset() {
        // Any preset other than 1 switches to 1.
        MiniMap.setActivePreset(MiniMap.getActivePreset() == 1 ? 2 : 1);
    }

    /**
     * Shows or hides the minimap of the active preset, and saves the choice.
     */
    public void toggleMinimap() {
        BooleanField enabled = JourneymapClient.getInstance().getMiniMapProperties(MiniMap.getActivePreset()).enabled;
        enabled.set(!enabled.get()).save();
    }

    /**
     * Shows or hides entity names on the minimap of the active preset, and saves the choice.
     */
    public void toggleMiniMapEntityNames() {
        BooleanField showEntityNames = JourneymapClient.getInstance().getMiniMapProperties(MiniMap.getActivePreset()).showEntityNames;
        showEntityNames.set(!showEntityNames.get()).save();
    }

    /**
     * Opens the editor of a block's state colours over the colour palette screen.
     *
     * @param saveToGlobal whether the editor offers to save into the global palette
     * @param saveToWorld  whether the editor offers to save into the world's palette
     */
    public void openColorPaletteBlockEditor(String blockId, Map<String, BlockStateColor> states, boolean saveToGlobal, boolean saveToWorld, ColorPaletteScreen screen) {
        new ColorPaletteBlockEditor(blockId, states, saveToGlobal, saveToWorld, screen).display();
    }

    /**
     * Opens the editor of a biome's colours over the colour palette screen.
     */
    public void openColorPaletteBiomeEditor(String biomeId, BiomeColor biomeColor, boolean saveToGlobal, boolean saveToWorld, ColorPaletteScreen screen) {
        new ColorPaletteBiomeEditor(biomeId, biomeColor, saveToGlobal, saveToWorld, screen).display();
    }
}
