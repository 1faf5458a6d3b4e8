package journeymap.client.properties;

import journeymap.common.properties.config.BooleanField;
import journeymap.common.properties.config.IntegerField;

/**
 * The options of one of the two minimap presets (id 1 or 2).
 */
public class MiniMapProperties extends ClientPropertiesBase {
    private final int id;
    /** How many blocks the minimap's width spans; zooming in halves it, zooming out doubles it. */
    public final IntegerField zoomLevel;
    /** Whether this preset's minimap is shown; toggled by a key. */
    public final BooleanField enabled;
    /** Whether this preset's minimap shows entity names; toggled by a key. */
    public final BooleanField showEntityNames;

    public MiniMapProperties(int id) {
        this.id = id;
        this.zoomLevel = (IntegerField) new IntegerField("zoomLevel", 512, 16, 16384)
                .setCategory(id == 1 ? ClientCategory.MiniMap1 : ClientCategory.MiniMap2);
        this.enabled = (BooleanField) new BooleanField("enabled", true)
                .setCategory(id == 1 ? ClientCategory.MiniMap1 : ClientCategory.MiniMap2);
        this.showEntityNames = (BooleanField) new BooleanField("showEntityNames", true)
                .setCategory(id == 1 ? ClientCategory.MiniMap1 : ClientCategory.MiniMap2);
    }

    @Override
    public String getName() {
        return "minimap" + id;
    }
}
