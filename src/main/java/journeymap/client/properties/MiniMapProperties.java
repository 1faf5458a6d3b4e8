package journeymap.client.properties;

import journeymap.common.properties.config.BooleanField;
import journeymap.common.properties.config.EnumField;
import journeymap.common.properties.config.IntegerField;

/**
 * The options of one of the two minimap presets (id 1 or 2).
 */
public class MiniMapProperties extends ClientPropertiesBase {
    /**
     * 1 or 2; it picks the category, the default shape and the name.
     */
    private final int id;
    /** How many blocks the minimap's width spans; zooming in halves it, zooming out doubles it. */
    public final IntegerField zoomLevel;
    /** Whether this preset's minimap is shown; toggled by a key. */
    public final BooleanField enabled;
    /** Whether this preset's minimap shows entity names; toggled by a key. */
    public final BooleanField showEntityNames;
    /** Whether this preset's minimap shows the grid. */
    public final BooleanField showGrid;
    /** The outline of this preset's minimap: square for preset 1, circle for preset 2 by default. */
    public final EnumField<Shape> shape;

    public enum Shape {
        Square,
        Circle
    }

    /**
     * Every id other than 1 gets the preset 2 category and a circle by default.
     */
    public MiniMapProperties(int id) {
        this.id = id;
        // From the default 512, five halvings reach the minimum 16 and five doublings reach the
        // maximum 16384.
        this.zoomLevel = (IntegerField) new IntegerField("zoomLevel", 512, 16, 16384)
                .setCategory(id == 1 ? ClientCategory.MiniMap1 : ClientCategory.MiniMap2);
        this.enabled = (BooleanField) new BooleanField("enabled", true)
                .setCategory(id == 1 ? ClientCategory.MiniMap1 : ClientCategory.MiniMap2);
        this.showEntityNames = (BooleanField) new BooleanField("showEntityNames", true)
                .setCategory(id == 1 ? ClientCategory.MiniMap1 : ClientCategory.MiniMap2);
        this.showGrid = (BooleanField) new BooleanField("showGrid", false)
                .setCategory(id == 1 ? ClientCategory.MiniMap1 : ClientCategory.MiniMap2);
        // setCategory returns the general field type, so each field is cast back.
        this.shape = (EnumField<Shape>) new EnumField<>("shape", id == 1 ? Shape.Square : Shape.Circle)
                .setCategory(id == 1 ? ClientCategory.MiniMap1 : ClientCategory.MiniMap2);
    }

    @Override
    public String getName() {
        // Gives "minimap1" or "minimap2", so the two presets keep separate names.
        return "minimap" + id;
    }
}
