package journeymap.api.v2.client.util;

import journeymap.api.v2.common.Context;

/**
 * The state of one map UI: which UI, whether it is active, and the dimension, zoom and map type it
 * shows. A larger zoom is further zoomed in.
 */
public class UIState {
    public final Context.UI ui;
    /**
     * All fields are final, so a changed UI needs a new UIState.
     */
    public final boolean active;
    public final int dimension;
    /**
     * Compared against an overlay's min and max zoom, with both ends included.
     */
    public final int zoom;
    public final Context.MapType mapType;

    public UIState(Context.UI ui, boolean active, int dimension, int zoom, Context.MapType mapType) {
        this.ui = ui;
        this.active = active;
        this.dimension = dimension;
        this.zoom = zoom;
        this.mapType = mapType;
    }

    @Override
    public String toString() {
        return "UIState[ui=" + ui + ", active=" + active + ", dimension=" + dimension + ", zoom=" + zoom
                + ", mapType=" + mapType + "]";
    }
}
