package journeymap.api.client.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.server.overlay.OverlayPoints;
import journeymap.api.v2.server.overlay.OverlayPolygon;
import journeymap.api.v2.server.overlay.OverlayShapeProps;
import journeymap.api.v2.server.overlay.ServerPolygon;
import journeymap.common.Journeymap;
import journeymap.common.network.packets.OverlayClearPacket;
import journeymap.common.network.packets.OverlayRemovePacket;
import journeymap.common.network.packets.OverlayShowPacket;

/**
 * Client-side registry of server-pushed overlays.
 *
 * <p>Translates incoming wire DTOs into the internal {@link PolygonOverlay} model and shows them
 * through an {@link OverlaySink}, and tears them down again on server request.
 * The HashMap registry tracks what this layer pushed so a subsequent
 * {@link OverlayRemovePacket} / {@link OverlayClearPacket} can find and remove exactly the
 * overlays it created.</p>
 */
public class ServerOverlayClientHandler {

    /** Narrow seam over the polygon-overlay display surface. */
    public interface OverlaySink {
        void show(PolygonOverlay overlay);

        void remove(Displayable overlay);
    }

    private final OverlaySink sink;

    /** modId &rarr; overlayId &rarr; polygons registered for that overlay. */
    private final Map<String, Map<String, List<PolygonOverlay>>> overlays = new HashMap<>();

    public ServerOverlayClientHandler(OverlaySink sink) {
        this.sink = sink;
    }

    /**
     * Builds and shows the polygons for each overlay in {@code packet}. A re-push of an existing
     * overlayId tears down its previous polygons first, so pushes are idempotent.
     */
    public void onShow(OverlayShowPacket packet) {
        String modId = packet.getModId();
        // The per-mod map is created even when the packet carries no polygons. Such an empty entry
        // stays until onClear or clearAllState.
        Map<String, List<PolygonOverlay>> perMod = overlays.computeIfAbsent(modId, k -> new LinkedHashMap<>());
        for (ServerPolygon sp : packet.getPolygons()) {
            String overlayId = sp.overlayId();
            // A duplicate overlayId within one packet also lands here, so the later entry replaces
            // the earlier one and the earlier polygons are removed from the sink.
            List<PolygonOverlay> prior = perMod.remove(overlayId);
            if (prior != null) {
                for (PolygonOverlay p : prior) {
                    sink.remove(p);
                }
            }
            List<PolygonOverlay> built = new ArrayList<>(sp.polygons().size());
            for (OverlayPolygon op : sp.polygons()) {
                PolygonOverlay overlay = build(modId, sp, op);
                sink.show(overlay);
                built.add(overlay);
            }
            // One overlayId can map to several polygons. All of them are removed together on
            // re-push, remove or clear.
            perMod.put(overlayId, built);
        }
    }

    /** Removes one overlay's polygons. No-op if it was never pushed. */
    public void onRemove(OverlayRemovePacket packet) {
        Map<String, List<PolygonOverlay>> perMod = overlays.get(packet.getModId());
        if (perMod == null) {
            return;
        }
        List<PolygonOverlay> existing = perMod.remove(packet.getOverlayId());
        if (existing == null) {
            return;
        }
        for (PolygonOverlay p : existing) {
            sink.remove(p);
        }
        // Dropping the emptied mod entry keeps onClear and clearAllState from iterating stale
        // keys.
        if (perMod.isEmpty()) {
            overlays.remove(packet.getModId());
        }
    }

    /** Removes every overlay currently pushed under {@code modId}. */
    public void onClear(OverlayClearPacket packet) {
        // The mod entry is detached before any sink call, so the registry is already clean if
        // sink.remove throws.
        Map<String, List<PolygonOverlay>> perMod = overlays.remove(packet.getModId());
        if (perMod == null) {
            return;
        }
        for (List<PolygonOverlay> entry : perMod.values()) {
            for (PolygonOverlay p : entry) {
                sink.remove(p);
            }
        }
    }

    /**
     * Drops all tracked overlays, regardless of owner, and removes them from the sink.
     */
    public void clearAllState() {
        // Overlays are snapshotted and the registry is cleared first. Sink failures then cannot
        // leave tracked entries behind.
        List<PolygonOverlay> ownedOverlays = new ArrayList<>();
        for (Map<String, List<PolygonOverlay>> perMod : overlays.values()) {
            for (List<PolygonOverlay> entry : perMod.values()) {
                ownedOverlays.addAll(entry);
            }
        }
        overlays.clear();

        for (PolygonOverlay overlay : ownedOverlays) {
            // Each removal is isolated so one failing overlay does not stop the rest from being
            // removed.
            try {
                sink.remove(overlay);
            } catch (Throwable t) {
                Journeymap.getLogger().warn("Failed to remove server-pushed overlay {} during mapping cleanup", overlay.getGuid(), t);
            }
        }
    }

    // ----------------------------------------------------------------------
    // DTO translation
    // ----------------------------------------------------------------------

    /** Builds a {@link PolygonOverlay} from a wire polygon. */
    private static PolygonOverlay build(String modId, ServerPolygon sp, OverlayPolygon op) {
        OverlayShapeProps props = sp.props();
        ShapeProperties shape = new ShapeProperties()
            .setFillColor(props.fillColor())
            .setFillOpacity(props.fillOpacity())
            .setStrokeColor(props.strokeColor())
            .setStrokeWidth(props.strokeWidth())
            .setStrokeOpacity(props.strokeOpacity());

        MapPolygon outer = toMapPolygon(op.outer());
        // Holes stay null, not an empty list, when the wire polygon has none.
        List<MapPolygon> holes = null;
        if (op.holes() != null && !op.holes().isEmpty()) {
            holes = new ArrayList<>(op.holes().size());
            for (OverlayPoints h : op.holes()) {
                holes.add(toMapPolygon(h));
            }
        }

        PolygonOverlay overlay = new PolygonOverlay(modId, sp.dimension(), shape, outer, holes);
        // Group the polygons under the overlayId.
        overlay.setOverlayGroupName(sp.overlayId());
        overlay.setMinZoom(props.minZoom());
        overlay.setMaxZoom(props.maxZoom());
        overlay.setDisplayOrder(props.displayOrder());
        // A null or empty list leaves the overlay's own default for active UIs. The same applies
        // to map types below.
        if (props.activeUIs() != null && !props.activeUIs().isEmpty()) {
            overlay.setActiveUIs(props.activeUIs().toArray(new Context.UI[0]));
        }
        if (props.activeMapTypes() != null && !props.activeMapTypes().isEmpty()) {
            overlay.setActiveMapTypes(props.activeMapTypes().toArray(new Context.MapType[0]));
        }
        if (props.label() != null) {
            overlay.setLabel(props.label());
        }
        if (props.title() != null) {
            overlay.setTitle(props.title());
        }
        return overlay;
    }

    private static MapPolygon toMapPolygon(OverlayPoints ring) {
        List<BlockPos> pts = new ArrayList<>(ring.points().size());
        // Each ring point arrives as one packed long and is unpacked by BlockPos.fromLong.
        for (long packed : ring.points()) {
            pts.add(BlockPos.fromLong(packed));
        }
        return new MapPolygon(pts);
    }
}
