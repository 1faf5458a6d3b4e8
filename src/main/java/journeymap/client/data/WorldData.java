package journeymap.client.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import journeymap.client.io.FileHandler;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;

/**
 * Facts about the world the client is in: its name and its dimensions.
 */
public class WorldData {
    private static final String OVERWORLD = "minecraft:overworld";
    private static final String NETHER = "minecraft:the_nether";
    private static final String END = "minecraft:the_end";

    /**
     * The world's name: its folder in singleplayer, the server's address otherwise; null while
     * no world is loaded.
     */
    public static String getWorldName(Minecraft mc) {
        return FileHandler.getWorldName(mc);
    }

    /**
     * The dimensions to offer: the three vanilla ones, the one the player is in, then the given
     * dimension names (waypoints' dimensions), each once in that order.
     */
    public static List<DimensionProvider> getDimensionProviders(List<String> requiredDimensionIds) {
        // Insertion order is kept and repeats are dropped, so a dimension already listed keeps its
        // first place. For example, a waypoint in "minecraft:the_end" adds nothing.
        Set<String> ids = new LinkedHashSet<>();
        ids.add(OVERWORLD);
        ids.add(NETHER);
        ids.add(END);
        // No world is loaded at the main menu; then only the vanilla dimensions and the given ones
        // are listed.
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        if (world != null) {
            ids.add(toDimensionId(DimensionHelper.getDimension(world)));
        }
        if (requiredDimensionIds != null) {
            ids.addAll(requiredDimensionIds);
        }
        List<DimensionProvider> providers = new ArrayList<>();
        for (String id : ids) {
            providers.add(new WrappedProvider(id));
        }
        return providers;
    }

    /**
     * The dimension's name for display that never throws: its id when the name cannot be had.
     */
    public static String getSafeDimensionName(DimensionProvider provider) {
        try {
            return provider.getName();
        } catch (Exception e) {
            // Any exception from the name falls back to the id, so a list of names can always be
            // built.
            return provider.getDimensionId();
        }
    }

    /** The dimension name waypoints store for a dimension id: the vanilla name, or the number. */
    private static String toDimensionId(int dimension) {
        // Any other number becomes its decimal text, e.g. 7 gives "7", which waypoints use as the
        // dimension's name.
        switch (dimension) {
            case 0:
                return OVERWORLD;
            case -1:
                return NETHER;
            case 1:
                return END;
            default:
                return String.valueOf(dimension);
        }
    }

    /**
     * A dimension as the UI lists it.
     */
    public interface DimensionProvider {
        /** The dimension's name as waypoints store it, e.g. "minecraft:the_nether". */
        String getDimensionId();

        /** The name to show. */
        String getName();
    }

    private static final class WrappedProvider implements DimensionProvider {
        private final String dimensionId;

        private WrappedProvider(String dimensionId) {
            this.dimensionId = dimensionId;
        }

        @Override
        public String getDimensionId() {
            return dimensionId;
        }

        /** "Overworld", "Nether" and "The End" for the vanilla dimensions, else "Dimension " and the id. */
        @Override
        public String getName() {
            switch (DimensionHelper.getWorldKeyForName(dimensionId)) {
                case 0:
                    // A name that maps to 0 but is neither the overworld's name nor "0" is shown
                    // as "Dimension " and its id.
                    return dimensionId.equals(OVERWORLD) || dimensionId.equals("0") ? "Overworld" : "Dimension " + dimensionId;
                case -1:
                    return "Nether";
                case 1:
                    return "The End";
                default:
                    return "Dimension " + dimensionId;
            }
        }
    }
}
