package journeymap.client.ui.fullscreen;

import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;

/**
 * The fullscreen map. Its screen is not part of this build, so it is never open: its UI state is
 * inactive, in the player's current dimension.
 */
public class Fullscreen {
    /**
     * The fullscreen map's UI state, as plugins see it.
     */
    public static UIState uiState() {
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        int dimension = world == null ? 0 : DimensionHelper.getDimension(world);
        return new UIState(Context.UI.Fullscreen, false, dimension, 0, Context.MapType.Day);
    }
}
