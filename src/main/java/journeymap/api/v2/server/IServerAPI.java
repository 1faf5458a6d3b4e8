package journeymap.api.v2.server;

import java.util.List;
import java.util.UUID;

import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.api.v2.server.overlay.IServerOverlayAPI;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * The server API handed to server plugins: the waypoints and groups the server keeps per player
 * and globally, sharing a waypoint with players, and the overlays pushed to players' maps.
 */
public interface IServerAPI {
    // Player waypoints and groups

    List<Waypoint> getWaypoints(EntityPlayerMP player);

    List<Waypoint> getWaypoints(UUID playerUUID);

    /**
     * The online players' waypoints followed by the global waypoints.
     */
    List<Waypoint> getWaypoints();

    /**
     * Looked up by the waypoint's guid, not by its id, which is built from mod id and position and
     * so is not unique.
     */
    Waypoint getWaypoint(UUID playerUUID, String guid);

    List<WaypointGroup> getAllGroups(UUID playerUUID);

    WaypointGroup getGroup(UUID playerUUID, String guid);

    /**
     * Adds or replaces the player's waypoint; ignored for a player restricted to global
     * waypoints. An online player's client is sent the result.
     */
    void addPlayerWaypoint(UUID playerUUID, Waypoint waypoint);

    /**
     * The guid, as returned by Waypoint.getGuid().
     */
    void deletePlayerWaypoint(UUID playerUUID, String guid);

    void addPlayerGroup(UUID playerUUID, WaypointGroup group);

    /**
     * deleteWaypoints chooses whether the group's waypoints are removed together with the group.
     */
    void deletePlayerGroup(UUID playerUUID, String guid, boolean deleteWaypoints);

    // Global waypoints and groups

    List<Waypoint> getGlobalWaypoints();

    Waypoint getGlobalWaypoint(String guid);

    List<WaypointGroup> getAllGlobalGroups();

    WaypointGroup getGlobalGroup(String guid);

    void addGlobalWaypoint(Waypoint waypoint);

    void deleteGlobalWaypoint(String guid);

    void addGlobalGroup(WaypointGroup group);

    void deleteGlobalGroup(String guid, boolean deleteWaypoints);

    // Sharing and overlays

    /**
     * Offers the waypoint to the target players (or every known player but the sender) as a
     * pending share, as if the sender had shared it.
     */
    void shareWaypoint(Waypoint waypoint, UUID fromUUID, String fromName, List<UUID> targetIds, boolean allKnownUsers);

    IServerOverlayAPI getOverlayApi();
}
