package journeymap.client.ui.minimap;

import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.client.JourneymapClient;
import journeymap.client.properties.MiniMapProperties;
import journeymap.client.ui.fullscreen.MapState;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;

/**
 * The minimap. Its renderer is not part of this build, so it is never shown: its UI state is
 * inactive, in the player's current dimension. Its keys still change its map type and the zoom of
 * the active preset.
 */
public class MiniMap {
    private static final MiniMapState STATE = new MiniMapState();
    /** The preset in use, 1 or 2. */
    private static int activePreset = 1;

    /**
     * The minimap's UI state, as plugins see it.
     */
    public static UIState uiState() {
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        int dimension = world == null ? 0 : DimensionHelper.getDimension(world);
        return new UIState(Context.UI.Minimap, false, dimension, 0, Context.MapType.Day);
    }

    public static MiniMapState state() {
        return STATE;
    }

    public static int getActivePreset() {
        return activePreset;
    }

    public static void setActivePreset(int preset) {
        activePreset = preset;
        STATE.requireRefresh();
    }

    /**
     * The minimap's map state, with the zoom of the active preset.
     */
    public static class MiniMapState extends MapState {
        /** Halves the blocks the minimap spans, within the field's range, and saves it. */
        public void minimapZoomIn() {
            MiniMapProperties properties = JourneymapClient.getInstance().getMiniMapProperties(activePreset);
            properties.zoomLevel.set(properties.zoomLevel.get() / 2).save();
            requireRefresh();
        }

        /** Doubles the blocks the minimap spans, within the field's range, and saves it. */
        public void minimapZoomOut() {
            MiniMapProperties properties = JourneymapClient.getInstance().getMiniMapProperties(activePreset);
            properties.zoomLevel.set(properties.zoomLevel.get() * 2).save();
            requireRefresh();
        }
    }
}
