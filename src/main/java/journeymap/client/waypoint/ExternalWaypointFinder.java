package journeymap.client.waypoint;

/**
 * Looks for waypoints that other map mods saved for the current world, so the manager can offer
 * to import them. Made fresh on every store reset, when the world may have changed.
 */
public class ExternalWaypointFinder {
}
