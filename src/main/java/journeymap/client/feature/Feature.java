package journeymap.client.feature;

import journeymap.api.v2.common.Context;

/**
 * Parts of the map that can be turned off, each by the map type it draws.
 */
public enum Feature {
    /**
     * MapCaves is allowed while no plugin has turned the Underground map type off everywhere.
     */
    MapCaves(Context.MapType.Underground);

    private final Context.MapType mapType;

    Feature(Context.MapType mapType) {
        this.mapType = mapType;
    }

    public Context.MapType getMapType() {
        return mapType;
    }
}
