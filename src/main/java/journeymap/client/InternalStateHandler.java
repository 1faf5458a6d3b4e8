package journeymap.client;

import journeymap.common.network.packets.WaypointAvailableScopesPacket;

/**
 * What the client knows about the current connection: whether the server runs this mod and keeps
 * the waypoints, and what the player may do there. Set on connect, the permissions by the client
 * packet handler from the scopes the server sends at login; reset to the defaults on disconnect.
 */
public class InternalStateHandler {
    /**
     * These initial values are the state of a client that is not connected; reset() must restore
     * exactly the same values.
     */
    private boolean journeyMapServerConnection = false;
    private boolean serverManagedWaypoints = false;
    private boolean serverAdmin = false;
    private boolean globalWaypointsOnly = false;
    private boolean waypointsAllowed = true;
    /**
     * setPermissions never touches this; only setMinimapEnabledApi and reset change it.
     */
    private boolean minimapEnabledApi = true;
    private boolean hideCoordinates = false;
    private boolean globalWaypointTeleportOnly = false;
    private boolean allowDeathPoints = true;
    private boolean teleportAllowed = true;

    /**
     * Called when the client has joined a server. A server that runs this mod keeps each player's
     * waypoints itself.
     */
    public void onConnect(boolean journeyMapServer) {
        this.journeyMapServerConnection = journeyMapServer;
        // Both flags come from the same argument, and only here and in reset(), so within this
        // class they always agree.
        this.serverManagedWaypoints = journeyMapServer;
    }

    /** Back to the state of a client that is not connected. */
    public void reset() {
        // Keep this in step with the field initialisers above; a new field needs a line here too.
        journeyMapServerConnection = false;
        serverManagedWaypoints = false;
        serverAdmin = false;
        globalWaypointsOnly = false;
        waypointsAllowed = true;
        minimapEnabledApi = true;
        hideCoordinates = false;
        globalWaypointTeleportOnly = false;
        allowDeathPoints = true;
        teleportAllowed = true;
    }

    public boolean isJourneyMapServerConnection() {
        return journeyMapServerConnection;
    }

    public boolean isServerManagedWaypoints() {
        return serverManagedWaypoints;
    }

    /**
     * True when waypoints are read from and written to the server on this connection: the server
     * runs this mod and keeps the waypoints.
     */
    public boolean isServerManagedWaypointConnection() {
        return journeyMapServerConnection && serverManagedWaypoints;
    }

    public boolean canServerAdmin() {
        return serverAdmin;
    }

    /** The same as {@link #canServerAdmin()}; the waypoint editor asks under this name. */
    public boolean isServerAdmin() {
        return serverAdmin;
    }

    public void setServerAdmin(boolean serverAdmin) {
        this.serverAdmin = serverAdmin;
    }

    public boolean isGlobalWaypointsOnly() {
        return globalWaypointsOnly;
    }

    public void setGlobalWaypointsOnly(boolean globalWaypointsOnly) {
        this.globalWaypointsOnly = globalWaypointsOnly;
    }

    /** What the server's settings let the player do, sent with the scopes at login. */
    public void setPermissions(WaypointAvailableScopesPacket.Permissions permissions) {
        // serverAdmin and minimapEnabledApi are not among the permissions and keep their values.
        waypointsAllowed = permissions.waypointsAllowed();
        // Overwrites any value set earlier through setGlobalWaypointsOnly.
        globalWaypointsOnly = permissions.globalWaypointsOnly();
        hideCoordinates = permissions.hideCoordinates();
        globalWaypointTeleportOnly = permissions.globalWaypointTeleportOnly();
        allowDeathPoints = permissions.allowDeathPoints();
        teleportAllowed = permissions.teleportAllowed();
    }

    public boolean isWaypointsAllowed() {
        return waypointsAllowed;
    }

    public boolean isMinimapEnabledApi() {
        return minimapEnabledApi;
    }

    public void setMinimapEnabledApi(boolean minimapEnabledApi) {
        this.minimapEnabledApi = minimapEnabledApi;
    }

    /** Whether the server hides coordinates from the player: the waypoint editor then shows none. */
    public boolean isHideCoordinates() {
        return hideCoordinates;
    }

    /** Whether the player may teleport only to global waypoints. */
    public boolean isGlobalWaypointTeleportOnly() {
        return globalWaypointTeleportOnly;
    }

    /** Whether death points are kept here; the manager hides the death group otherwise. */
    public boolean isAllowDeathPoints() {
        return allowDeathPoints;
    }

    /** Whether the server's teleport option lets the player teleport to waypoints. */
    public boolean isTeleportAllowed() {
        return teleportAllowed;
    }
}
