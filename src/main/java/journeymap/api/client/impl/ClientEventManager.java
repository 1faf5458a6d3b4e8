package journeymap.api.client.impl;

import java.util.function.BooleanSupplier;

import journeymap.api.services.EventBus;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.common.Journeymap;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointStore;

import org.jetbrains.annotations.ApiStatus;

/**
 * Tells plugins about the client's mapping lifecycle.
 */
@ApiStatus.Internal
public class ClientEventManager {
    /**
     * True once any mod has used the client API (it has a plugin wrapper).
     */
    private final BooleanSupplier hasPlugins;

    /**
     * Read on every reset rather than once, so a mod that starts using the API later is still
     * seen.
     */
    ClientEventManager(BooleanSupplier hasPlugins) {
        this.hasPlugins = hasPlugins;
    }

    /**
     * Posts MAPPING_STARTED or MAPPING_STOPPED for the dimension. A failing listener is logged, so
     * the caller's world change goes on.
     */
    public void fireMappingEvent(boolean started, int dimension) {
        MappingEvent.Stage stage = started ? MappingEvent.Stage.MAPPING_STARTED : MappingEvent.Stage.MAPPING_STOPPED;
        try {
            // Listeners run on the calling thread, inside the caller's world change. Catching
            // Throwable keeps one failing listener from aborting that change.
            EventBus.post(new MappingEvent(stage, dimension));
        } catch (Throwable t) {
            Journeymap.getLogger().error("Error firing mapping event {} for dimension {}", stage, dimension, t);
        }
    }

    /**
     * Called when the waypoint scope is reset, before the stores are cleared. Waypoints and groups
     * that API mods added to the player's own scope are removed with delete events, so those mods
     * learn that they are gone; the stores' reset itself fires nothing. Skipped while no mod uses
     * the API.
     */
    public void onScopeReset() {
        // With no API mod, neither store is walked and no delete events are posted.
        if (!hasPlugins.getAsBoolean()) {
            return;
        }
        WaypointStore.getInstance().pruneAddonSelfEntries();
        WaypointGroupStore.getInstance().pruneAddonSelfEntries();
    }
}
