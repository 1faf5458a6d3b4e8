/*
 * Immutable bundle of a GL primitive mode, a setup action to run before drawing, a clear action
 * that undoes it afterward, and an optional filter style that stays null unless given, as only the
 * map and LOD tile layers do.
 */
package journeymap.client.render.backend.mc17;

import journeymap.client.render.backend.DrawLayer;

public final class Mc17DrawLayer implements DrawLayer {

    final int glMode;
    final Runnable setup;
    final Runnable clear;
    final String filterStyle;

    Mc17DrawLayer(int glMode, Runnable setup, Runnable clear) {
        this(glMode, setup, clear, null);
    }

    Mc17DrawLayer(int glMode, Runnable setup, Runnable clear, String filterStyle) {
        this.glMode = glMode;
        this.setup = setup;
        this.clear = clear;
        this.filterStyle = filterStyle;
    }
}
