package journeymap.client.model.grid;

import com.google.gson.annotations.Since;

import journeymap.client.model.map.MapType;

/**
 * The grid for each kind of map: one for day (and the other surface maps), night and underground.
 */
public class GridSpecs {
    @Since(5.2)
    private final GridSpec day = new GridSpec(GridSpec.Style.Squares, 0x808080, 0.5f);
    /**
     * A bluer grey, fainter than the day grid.
     */
    @Since(5.2)
    private final GridSpec night = new GridSpec(GridSpec.Style.Squares, 0x8080B0, 0.3f);
    @Since(5.2)
    private final GridSpec underground = new GridSpec(GridSpec.Style.Squares, 0x808080, 0.3f);

    public GridSpec getSpec(MapType mapType) {
        // Every map but night and underground uses the day grid, topo, biome and none included.
        switch (mapType.name) {
            case night:
                return night;
            case underground:
                return underground;
            default:
                return day;
        }
    }
}
