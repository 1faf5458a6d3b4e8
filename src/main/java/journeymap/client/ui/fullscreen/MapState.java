package journeymap.client.ui.fullscreen;

import java.util.concurrent.atomic.AtomicBoolean;

import journeymap.api.v2.common.Context;
import journeymap.client.feature.Feature;
import journeymap.client.feature.FeatureManager;
import journeymap.client.model.map.MapType;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;

import org.apache.commons.lang3.StringUtils;

/**
 * What a map shows: its map type, whether it follows the player, and whether it must be drawn
 * anew. One for the fullscreen map and one for the minimap.
 */
public class MapState {
    /** Whether the map stays centred on the player; panning turns it off. */
    public final AtomicBoolean follow = new AtomicBoolean(true);
    private MapType.Name mapTypeName = MapType.Name.day;
    /**
     * Starts true so the first draw refreshes.
     */
    private boolean refreshRequired = true;

    /**
     * The map type shown, in the player's current dimension; the underground map shows the
     * 16-block slice the player is in.
     */
    public MapType getMapType() {
        Minecraft mc = Minecraft.func_71410_x();
        WorldClient world = mc.field_71441_e;
        EntityPlayer player = mc.field_71439_g;
        int dimension = world == null ? 0 : DimensionHelper.getDimension(world);
        // Floor first, then >>4, which divides by 16 rounding down. y 70.5 gives slice 4 and y
        // -0.5 gives slice -1.
        Integer slice = player == null ? 0 : (int) Math.floor(player.field_70163_u) >> 4;
        return MapType.from(mapTypeName, slice, dimension);
    }

    /** The map type shown, as plugins name it. */
    public Context.MapType getApiMapType() {
        // day becomes "Day". The capitalized name must match a Context.MapType constant, or
        // valueOf throws.
        return Context.MapType.valueOf(StringUtils.capitalize(mapTypeName.name()));
    }

    /**
     * Switches from the day map to the night map, then to the underground map where caves may be
     * mapped, then back to the day map.
     */
    public void toggleMapType() {
        mapTypeName = switch (mapTypeName) {
            case day -> MapType.Name.night;
            // Where cave mapping is not allowed, night goes straight back to day.
            case night -> FeatureManager.getInstance().isAllowed(Feature.MapCaves) ? MapType.Name.underground : MapType.Name.day;
            // underground, and any other name, goes back to day.
            default -> MapType.Name.day;
        };
        requireRefresh();
    }

    /** Marks the map to be drawn anew (after a colour, type or zoom change). */
    public void requireRefresh() {
        refreshRequired = true;
    }

    /** Whether the map must be drawn anew; asking clears it. */
    public boolean takeRefresh() {
        boolean required = refreshRequired;
        refreshRequired = false;
        return required;
    }
}
