package journeymap.api.common;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.display.ImageOverlay;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.client.texture.SharedOverlayImageLease;
import journeymap.client.texture.SharedOverlayImageManager;
import journeymap.client.texture.WebMapTextureAdapterCache;
import journeymap.client.texture.WebMapTextureAdapterLease;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.ApiStatus;

/**
 * What the client API keeps for one mod id: its overlays, in an {@link OverlayRegistry}, and access
 * to its waypoints in the waypoint store.
 */
@ApiStatus.Internal
public class PluginWrapper {
    private final String modId;
    /**
     * Each wrapper has its own registry, so overlay keys need no mod id.
     */
    private final OverlayRegistry registry = new OverlayRegistry(OverlayDrawStepFactory.DEFAULT);

    /**
     * For a mod id without a registered client plugin.
     */
    public PluginWrapper(String modId) {
        // The mod id is not checked against any registered plugin.
        this.modId = modId;
    }

    public PluginWrapper(IClientPlugin plugin) {
        this(plugin.getModId());
    }

    // Waypoints

    /**
     * The stored waypoint with this guid, or null when none is stored or it belongs to another mod.
     */
    @Nullable
    public Waypoint getWaypoint(String guid) {
        ClientWaypointImpl waypoint = WaypointStore.getInstance().get(guid);
        // The mod id check keeps one mod from reading another mod's waypoint by guid.
        return waypoint != null && modId.equals(waypoint.getModId()) ? waypoint : null;
    }

    public List<Waypoint> getWaypoints() {
        // A copy, so the caller may change the list without touching the store.
        return new ArrayList<Waypoint>(WaypointStore.getInstance().getAll(modId));
    }

    /**
     * Saves the waypoint in the player's own scope; it is new unless a waypoint with its guid is
     * stored already.
     */
    public void add(Waypoint waypoint) {
        // Checked first, so nothing reaches the store when suppressed. The call returns with no
        // error.
        if (ClientApiGuard.shouldSuppress()) {
            return;
        }
        // Only ClientWaypointImpl is accepted. Any other Waypoint implementation throws
        // ClassCastException here.
        ClientWaypointImpl clientWaypoint = (ClientWaypointImpl) waypoint;
        // Decided by guid alone: a guid already stored under any mod makes this an update.
        boolean isNew = WaypointStore.getInstance().get(clientWaypoint.getGuid()) == null;
        WaypointStore.getInstance().save(clientWaypoint, isNew, WaypointScope.self());
    }

    /**
     * Removes the stored waypoint with the same guid; an unknown guid is ignored.
     */
    public void remove(Waypoint waypoint) {
        if (ClientApiGuard.shouldSuppress()) {
            return;
        }
        // The stored instance is removed, not the argument, so a different object with the same
        // guid works.
        ClientWaypointImpl stored = WaypointStore.getInstance().get(waypoint.getGuid());
        if (stored != null) {
            WaypointStore.getInstance().remove(stored, true, WaypointScope.self());
        }
    }

    public void removeAllWaypoints() {
        if (ClientApiGuard.shouldSuppress()) {
            return;
        }
        for (ClientWaypointImpl waypoint : WaypointStore.getInstance().getAll(modId)) {
            WaypointStore.getInstance().remove(waypoint, true, WaypointScope.self());
        }
    }

    // Overlays

    /**
     * Shows or updates an overlay. A marker shown again as the same object, with only its point
     * changed, keeps its draw step and texture; anything else prepares a texture source and
     * commits it, onto the existing draw step when the overlay object is the same one.
     *
     * @return the result, which the caller must complete (publish, then clean up)
     */
    public OverlayMutationResult applyOverlay(Displayable displayable) {
        if (!(displayable instanceof Overlay)) {
            // Waypoints are not overlays and go through add instead.
            throw new IllegalArgumentException("Unsupported displayable: " + displayable.getDisplayType());
        }
        Overlay overlay = (Overlay) displayable;
        // Type plus guid. Two displayables of different types may share a guid without clashing.
        OverlayRegistry.OverlayKey key = keyOf(displayable);
        OverlayEntry expected = registry.find(key);

        // Fast path only for the very object already registered. An equal but new object takes the
        // full path.
        if (overlay instanceof MarkerOverlay && expected != null && expected.overlay() == overlay) {
            OverlayMutationResult moved = tryMoveMarker(key, expected, (MarkerOverlay) overlay);
            if (moved != null) {
                return moved;
            }
        }

        PreparedOverlayUpdate update = new PreparedOverlayUpdate(overlay);
        boolean reuseStep = expected != null && expected.overlay() == overlay;
        try {
            if (overlay instanceof MarkerOverlay) {
                // Captured so that a later show of the same object can be checked by
                // tryMoveMarker.
                update.captureMarkerState((MarkerOverlay) overlay);
            }
            if (!reuseStep) {
                // A different object, or none registered, gets a fresh draw step.
                update.setCandidate(registry.createDrawStep(overlay));
            }
            prepareSource(update, overlay);
            // A new step takes its source now; a reused step takes it inside the commit.
            if (!reuseStep) {
                update.adoptSourceInto(update.getCandidate());
            }
        } catch (Throwable failure) {
            // Every failure, including one from createDrawStep, lands here with the update as far
            // as it was prepared.
            return registry.failPreparation(key, expected, update, failure);
        }
        // Commits against the entry found at the start of this call.
        return registry.commit(key, expected, update);
    }

    public OverlayMutationResult applyRemoval(Displayable displayable) {
        // Goes by type and guid only, so any object with that key removes the shown one.
        return registry.remove(keyOf(displayable));
    }

    public OverlayMutationResult applyRemoveAll(EnumSet<DisplayType> displayTypes) {
        return registry.removeAll(displayTypes);
    }

    public boolean exists(Displayable displayable) {
        return registry.exists(keyOf(displayable));
    }

    /**
     * Token that closes this wrapper's overlays for good and hands back what they held.
     */
    public OverlayDrainToken prepareDrain() {
        return registry.prepareDrain();
    }

    /**
     * Adds the overlays visible in the UI state and returns how many of them are interactive (0
     * unless countInteractive).
     */
    public int collectOverlayEntries(List<OverlayEntry> destination, UIState uiState, boolean countInteractive) {
        return registry.collectEntries(destination, uiState, countInteractive);
    }

    /**
     * The marker fast path: same object, same captured state, only the point may differ.
     *
     * @return null when the fast path does not apply
     */
    @Nullable
    private OverlayMutationResult tryMoveMarker(OverlayRegistry.OverlayKey key, OverlayEntry expected, MarkerOverlay marker) {
        MarkerOverlayState state = expected.markerState();
        // A changed dimension or interactive flag, or no captured state, sends the marker down the
        // full path.
        if (state == null || !state.matches(marker, expected.dimension(), expected.interactive())) {
            return null;
        }
        BlockPos point = marker.getPoint();
        // Objects.equals also covers a null point on either side.
        if (Objects.equals(point, expected.markerPoint())) {
            // Nothing that is drawn has changed.
            return OverlayMutationResult.empty();
        }
        // Reuses the captured image location, so no texture source is prepared again.
        return registry.commitMarkerPosition(key, expected, point, state.imageLocation());
    }

    private static void prepareSource(PreparedOverlayUpdate update, Overlay overlay) {
        if (overlay instanceof PolygonOverlay) {
            preparePolygonSource(update, ((PolygonOverlay) overlay).getShapeProperties());
        } else if (overlay instanceof MarkerOverlay) {
            prepareImageSource(update, ((MarkerOverlay) overlay).getIcon());
        } else if (overlay instanceof ImageOverlay) {
            prepareImageSource(update, ((ImageOverlay) overlay).getImage());
        } else {
            // Only the three overlay classes above are handled. A new Overlay subclass needs its
            // own branch here.
            throw new IllegalArgumentException("Unsupported overlay type: " + overlay.getDisplayType());
        }
    }

    /**
     * A resource location is borrowed; an in-memory image is shared through the image manager.
     */
    private static void prepareImageSource(PreparedOverlayUpdate update, MapImage image) {
        // Markers and images prefer the location over an in-memory image. Polygons do the reverse.
        ResourceLocation location = image.getImageLocation();
        if (location != null) {
            update.prepareImageSource(location, null);
        } else {
            update.prepareImageSource(null, SharedOverlayImageManager.getInstance().acquire(image.getImage()));
        }
    }

    /**
     * An in-memory image wins over a location and is materialised now. A resource location gets a
     * WebMap adapter when WebMap is present; a runtime ("fake") texture, or one without an adapter,
     * is borrowed. Without either the polygon is untextured.
     */
    private static void preparePolygonSource(PreparedOverlayUpdate update, ShapeProperties shape) {
        BufferedImage image = shape.getImage();
        ResourceLocation location = shape.getImageLocation();
        if (image != null) {
            SharedOverlayImageLease lease = SharedOverlayImageManager.getInstance().acquire(image);
            try {
                update.preparePolygonNativeSource(lease, lease.materialize());
            } catch (Throwable failure) {
                // If materialising or handing over fails, the lease is closed here, then the
                // failure is rethrown to applyOverlay.
                lease.close();
                throw failure;
            }
        } else if (location == null) {
            update.preparePolygonBorrowedSource(null, null);
        } else if ("fake".equals(location.func_110624_b())) {
            // Runtime textures need no adapter: WebMap can serve them as they are.
            update.preparePolygonBorrowedSource(location, location);
        } else {
            WebMapTextureAdapterLease adapter = WebMapTextureAdapterCache.getInstance().acquire(location);
            if (adapter == null) {
                update.preparePolygonBorrowedSource(location, null);
            } else {
                try {
                    update.preparePolygonAdaptedSource(location, adapter);
                } catch (Throwable failure) {
                    // Closed before rethrowing, so a failed handover does not keep the adapter
                    // acquired.
                    adapter.close();
                    throw failure;
                }
            }
        }
    }

    private static OverlayRegistry.OverlayKey keyOf(Displayable displayable) {
        // A new key object on every call, so lookups depend on key equality, not identity.
        return new OverlayRegistry.OverlayKey(displayable.getDisplayType(), displayable.getGuid());
    }
}
