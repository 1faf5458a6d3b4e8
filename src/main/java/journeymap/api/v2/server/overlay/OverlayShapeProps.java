package journeymap.api.v2.server.overlay;

import java.util.Set;

import journeymap.api.v2.common.Context;

import org.jetbrains.annotations.Nullable;

/**
 * How the client draws a server polygon: fill and stroke (colours 0xRRGGBB), display order, zoom
 * range, the UIs and map types it shows in, and an optional label and hover title.
 */
public record OverlayShapeProps(int fillColor, float fillOpacity, int strokeColor, float strokeWidth,
                                float strokeOpacity, int displayOrder, int minZoom, int maxZoom,
                                Set<Context.UI> activeUIs, Set<Context.MapType> activeMapTypes,
                                @Nullable String label, @Nullable String title) {
}
