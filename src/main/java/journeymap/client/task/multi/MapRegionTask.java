package journeymap.client.task.multi;

import journeymap.client.model.map.MapType;
import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;

/**
 * Auto-mapping: maps the world's regions for a map type. The popup that starts it sets
 * {@link #MAP_TYPE} and {@link #MAP_ALL_LAYERS} before its manager is enabled.
 */
public class MapRegionTask {
    /** The map type to map. */
    public static volatile MapType MAP_TYPE;
    /** Whether every underground layer is mapped too. */
    public static volatile boolean MAP_ALL_LAYERS;

    /**
     * Turns auto-mapping on and off. The parameter tells what to map: Boolean true every region,
     * false only the regions not mapped yet.
     */
    public static class Manager implements ITaskManager {
        private volatile boolean enabled;

        @Override
        public boolean enableTask(Minecraft mc, Object params) {
            enabled = true;
            Journeymap.getLogger().info("Automap enabled for {} (all layers: {}, all regions: {})", MAP_TYPE, MAP_ALL_LAYERS, params);
            return true;
        }

        @Override
        public boolean isEnabled(Minecraft mc) {
            return enabled;
        }

        @Override
        public void disableTask(Minecraft mc) {
            enabled = false;
            Journeymap.getLogger().info("Automap disabled");
        }
    }
}
