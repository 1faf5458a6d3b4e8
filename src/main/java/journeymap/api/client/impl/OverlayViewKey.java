/*
 * Immutable value key for one map view, built from UI, dimension, map type, zoom and active flag.
 * equals and hashCode use all five fields, so keys are usable in hash maps. from builds a key from
 * a UIState, and matches checks a UIState against a key without making a new one.
 */
package journeymap.api.client.impl;

import java.util.Objects;

import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;

import org.jetbrains.annotations.ApiStatus;

/**
 * Internal key identifying a map view by UI, dimension, map type, zoom and active state.
 */
@ApiStatus.Internal
public final class OverlayViewKey {
    private final Context.UI ui;
    private final int dimension;
    private final Context.MapType mapType;
    private final int zoom;
    private final boolean active;

    public OverlayViewKey(Context.UI ui, int dimension, Context.MapType mapType, int zoom, boolean active) {
        this.ui = ui;
        this.dimension = dimension;
        this.mapType = mapType;
        this.zoom = zoom;
        this.active = active;
    }

    public Context.UI ui() {
        return this.ui;
    }

    public int dimension() {
        return this.dimension;
    }

    public Context.MapType mapType() {
        return this.mapType;
    }

    public int zoom() {
        return this.zoom;
    }

    public boolean active() {
        return this.active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OverlayViewKey)) return false;
        OverlayViewKey that = (OverlayViewKey) o;
        // ui and mapType are compared with ==, so equality needs the identical instance, as with
        // enum constants.
        return this.ui == that.ui
            && this.dimension == that.dimension
            && this.mapType == that.mapType
            && this.zoom == that.zoom
            && this.active == that.active;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal keys always hash alike.
        return Objects.hash(this.ui, this.dimension, this.mapType, this.zoom, this.active);
    }

    @Override
    public String toString() {
        return "OverlayViewKey[ui=" + this.ui
            + ", dimension=" + this.dimension
            + ", mapType=" + this.mapType
            + ", zoom=" + this.zoom
            + ", active=" + this.active
            + "]";
    }

    /**
     * Copies the five fields straight from uiState. The result therefore matches that same state
     * and equals any key built from an identical one.
     */
    public static OverlayViewKey from(UIState uiState) {
        return new OverlayViewKey(uiState.ui, uiState.dimension, uiState.mapType, uiState.zoom, uiState.active);
    }

    /**
     * Runs the same field-by-field test as equals, against a UIState instead of another key.
     */
    public boolean matches(UIState uiState) {
        return this.ui == uiState.ui
            && this.dimension == uiState.dimension
            && this.mapType == uiState.mapType
            && this.zoom == uiState.zoom
            && this.active == uiState.active;
    }
}
