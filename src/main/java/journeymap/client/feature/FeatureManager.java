package journeymap.client.feature;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.api.v2.common.Context;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;

/**
 * Map types that plugins have turned off, per dimension or everywhere.
 */
public class FeatureManager {
    private static final FeatureManager INSTANCE = new FeatureManager();

    /** Map types turned off in every dimension. */
    private final Set<Context.MapType> disabledEverywhere = ConcurrentHashMap.newKeySet();
    /** Map types turned off per dimension id. */
    private final Map<Integer, Set<Context.MapType>> disabledByDimension = new ConcurrentHashMap<>();

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    /**
     * Turns the map type off in the dimension, or in every dimension when it is null.
     */
    public void disableFeature(Context.MapType mapType, Integer dimension) {
        if (dimension == null) {
            disabledEverywhere.add(mapType);
        } else {
            disabledByDimension.computeIfAbsent(dimension, dim -> ConcurrentHashMap.newKeySet()).add(mapType);
        }
    }

    /**
     * Whether the feature's map type is on in the player's dimension, as no plugin turned it off
     * there or in every dimension.
     */
    public boolean isAllowed(Feature feature) {
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        Set<Context.MapType> disabledHere = world == null ? Set.of() : disabledByDimension.getOrDefault(DimensionHelper.getDimension(world), Set.of());
        return !disabledEverywhere.contains(feature.getMapType()) && !disabledHere.contains(feature.getMapType());
    }
}
