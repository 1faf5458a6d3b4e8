package journeymap.api.v2.client.display;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import journeymap.api.v2.client.model.TextProperties;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the map overlays. A new overlay has a random guid, is in dimension 0, shows in every UI
 * and map type at every zoom, and has default text properties. Overlays with a lower display
 * order are drawn first.
 */
public abstract class Overlay implements Displayable {
    private final String modId;
    /**
     * Each instance gets its own random guid when it is built, and nothing here can change it
     * afterwards.
     */
    private final String guid = UUID.randomUUID().toString();
    /**
     * Stays 0 until set; PolygonOverlay sets it from its constructor.
     */
    private int dimension;
    private int displayOrder;
    @Nullable
    private String overlayGroupName;
    @Nullable
    private String label;
    @Nullable
    private String title;
    private int minZoom = 0;
    private int maxZoom = Integer.MAX_VALUE;
    private EnumSet<Context.UI> activeUIs = EnumSet.allOf(Context.UI.class);
    private EnumSet<Context.MapType> activeMapTypes = EnumSet.allOf(Context.MapType.class);
    @Nullable
    private IOverlayListener overlayListener;
    /**
     * Final and created here, so text settings are changed through getTextProperties, never
     * replaced.
     */
    private final TextProperties textProperties = new TextProperties();

    protected Overlay(String modId) {
        this.modId = modId;
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    @Nullable
    public String getOverlayGroupName() {
        return overlayGroupName;
    }

    public void setOverlayGroupName(@Nullable String overlayGroupName) {
        this.overlayGroupName = overlayGroupName;
    }

    /**
     * The text drawn on the map with the overlay.
     */
    @Nullable
    public String getLabel() {
        return label;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    /**
     * The text shown when the mouse hovers over the overlay.
     */
    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Returns the live set, so changes made through it affect the overlay. After setActiveUIs the
     * overlay holds a new set, and a set obtained earlier no longer follows it.
     */
    public Set<Context.UI> getActiveUIs() {
        return activeUIs;
    }

    /**
     * Replaces the UIs the overlay shows in.
     */
    public void setActiveUIs(Context.UI... activeUIs) {
        // A fresh set is built rather than clearing the old one, so sets handed out earlier keep
        // their contents. With no arguments the overlay shows in no UI, and a null element throws
        // NullPointerException.
        EnumSet<Context.UI> uis = EnumSet.noneOf(Context.UI.class);
        Collections.addAll(uis, activeUIs);
        this.activeUIs = uis;
    }

    public Set<Context.MapType> getActiveMapTypes() {
        return activeMapTypes;
    }

    /**
     * Replaces the map types the overlay shows in.
     */
    public void setActiveMapTypes(Context.MapType... activeMapTypes) {
        // Same rules as setActiveUIs: no arguments means no map type at all.
        EnumSet<Context.MapType> mapTypes = EnumSet.noneOf(Context.MapType.class);
        Collections.addAll(mapTypes, activeMapTypes);
        this.activeMapTypes = mapTypes;
    }

    @Nullable
    public IOverlayListener getOverlayListener() {
        return overlayListener;
    }

    public void setOverlayListener(@Nullable IOverlayListener overlayListener) {
        this.overlayListener = overlayListener;
    }

    public TextProperties getTextProperties() {
        return textProperties;
    }

    /**
     * Whether the state's zoom lies within the overlay's zoom range, both ends included.
     */
    public boolean isInZoomRange(UIState uiState) {
        // Example: min 2 and max 4 accept zooms 2, 3 and 4. If min is above max, no zoom is
        // accepted.
        return uiState.zoom >= minZoom && uiState.zoom <= maxZoom;
    }

    /**
     * Whether the overlay shows in the state's UI and map type.
     */
    public boolean isActiveIn(UIState uiState) {
        // Both must match; zoom is checked separately by isInZoomRange.
        return activeUIs.contains(uiState.ui) && activeMapTypes.contains(uiState.mapType);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[modId=" + modId + ", guid=" + guid + ", dimension=" + dimension
                + ", label=" + label + "]";
    }
}
