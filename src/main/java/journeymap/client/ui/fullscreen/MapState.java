package journeymap.client.ui.fullscreen;

import java.util.concurrent.atomic.AtomicBoolean;

import journeymap.client.model.map.MapType;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;

/**
 * What a map shows: its map type, whether it follows the player, and whether it must be drawn
 * anew. One for the fullscreen map and one for the minimap.
 */
public class MapState {
    /** Whether the map stays centred on the player; panning turns it off. */
    public final AtomicBoolean follow = new AtomicBoolean(true);
    private MapType.Name mapTypeName = MapType.Name.day;
    private boolean refreshRequired = true;

    /** The map type shown, in the player's current dimension. */
    public MapType getMapType() {
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        int dimension = world == null ? 0 : DimensionHelper.getDimension(world);
        return MapType.from(mapTypeName, null, dimension);
    }

    /** Switches between the day and the night map. */
    public void toggleMapType() {
        mapTypeName = mapTypeName == MapType.Name.day ? MapType.Name.night : MapType.Name.day;
        requireRefresh();
    }

    /** Marks the map to be drawn anew (after a colour, type or zoom change). */
    public void requireRefresh() {
        refreshRequired = true;
    }
}
