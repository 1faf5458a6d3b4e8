package journeymap.client.ui.minimap;

import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;

/**
 * The minimap. Its renderer is not part of this build, so it is never shown: its UI state is
 * inactive, in the player's current dimension.
 */
public class MiniMap {
    /**
     * The minimap's UI state, as plugins see it.
     */
    public static UIState uiState() {
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        int dimension = world == null ? 0 : DimensionHelper.getDimension(world);
        return new UIState(Context.UI.Minimap, false, dimension, 0, Context.MapType.Day);
    }
}
