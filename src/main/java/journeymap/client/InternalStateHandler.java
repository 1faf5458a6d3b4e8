package journeymap.client;

/**
 * What the client knows about the current connection: whether the server runs this mod and keeps
 * the waypoints, and what the player may do there. Set on connect, the permissions by the client
 * packet handler from the server's replies; reset to the defaults on disconnect.
 */
public class InternalStateHandler {
    private boolean journeyMapServerConnection = false;
    private boolean serverManagedWaypoints = false;
    private boolean serverAdmin = false;
    private boolean globalWaypointsOnly = false;
    private boolean waypointsAllowed = true;
    private boolean minimapEnabledApi = true;

    /**
     * Called when the client has joined a server. A server that runs this mod keeps each player's
     * waypoints itself.
     */
    public void onConnect(boolean journeyMapServer) {
        this.journeyMapServerConnection = journeyMapServer;
        this.serverManagedWaypoints = journeyMapServer;
    }

    /** Back to the state of a client that is not connected. */
    public void reset() {
        journeyMapServerConnection = false;
        serverManagedWaypoints = false;
        serverAdmin = false;
        globalWaypointsOnly = false;
        waypointsAllowed = true;
        minimapEnabledApi = true;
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

    public void setServerAdmin(boolean serverAdmin) {
        this.serverAdmin = serverAdmin;
    }

    public boolean isGlobalWaypointsOnly() {
        return globalWaypointsOnly;
    }

    public void setGlobalWaypointsOnly(boolean globalWaypointsOnly) {
        this.globalWaypointsOnly = globalWaypointsOnly;
    }

    public boolean isWaypointsAllowed() {
        return waypointsAllowed;
    }

    public void setWaypointsAllowed(boolean waypointsAllowed) {
        this.waypointsAllowed = waypointsAllowed;
    }

    public boolean isMinimapEnabledApi() {
        return minimapEnabledApi;
    }

    public void setMinimapEnabledApi(boolean minimapEnabledApi) {
        this.minimapEnabledApi = minimapEnabledApi;
    }
}
