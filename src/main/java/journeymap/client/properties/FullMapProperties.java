package journeymap.client.properties;

import journeymap.common.properties.config.BooleanField;
import journeymap.common.properties.config.IntegerField;

/**
 * The fullscreen map's options.
 */
public class FullMapProperties extends ClientPropertiesBase {
    /** How many blocks the map's width spans; zooming in halves it, zooming out doubles it. */
    public final IntegerField zoomLevel = (IntegerField) new IntegerField("zoomLevel", 512, 16, 16384).setCategory(ClientCategory.FullMap);
    /** Whether the map shows the grid; toggled by the map's grid button. */
    public final BooleanField showGrid = (BooleanField) new BooleanField("showGrid", false).setCategory(ClientCategory.FullMap);

    @Override
    public String getName() {
        // Distinct from the names of the other property sets. The minimap presets use "minimap1"
        // and "minimap2".
        return "fullmap";
    }
}
