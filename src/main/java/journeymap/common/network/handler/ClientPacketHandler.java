package journeymap.common.network.handler;

import info.journeymap.shaded.com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import journeymap.api.client.impl.ClientAPI;
import journeymap.api.client.impl.ServerOverlayClientHandler;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.client.Constants;
import journeymap.client.InternalStateHandler;
import journeymap.client.JourneymapClient;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.PendingBadgeState;
import journeymap.client.waypoint.WaypointAvailableScopesCache;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.client.waypoint.WaypointScopeSnapshotCache;
import journeymap.client.waypoint.WaypointShareTargetsCache;
import journeymap.common.Journeymap;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.codecs.WaypointGroupCodecs;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.network.packets.OverlayClearPacket;
import journeymap.common.network.packets.OverlayRemovePacket;
import journeymap.common.network.packets.OverlayShowPacket;
import journeymap.common.network.packets.WaypointAvailableScopesPacket;
import journeymap.common.network.packets.WaypointCrudResponsePacket;
import journeymap.common.network.packets.WaypointNotificationPacket;
import journeymap.common.network.packets.WaypointPushPacket;
import journeymap.common.network.packets.WaypointScopeResponsePacket;
import journeymap.common.network.packets.WaypointSettingsResponsePacket;
import journeymap.common.network.packets.WaypointShareTargetsResponsePacket;
import journeymap.common.network.packets.crud.WaypointCrudResult;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeDescriptor;
import journeymap.common.waypoint.WaypointScopeSnapshot;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Client-side handler for the packets the server sends. Scope data goes into
 * {@link WaypointScopeSnapshotCache}; when the server keeps the waypoints (remote backend) it
 * also goes into the waypoint and group stores if the scope is the one they show (the active
 * scope; none set counts as SELF). GLOBAL data that arrives while the player views SELF or USER
 * is laid over the stores as locked, unsaved entries.
 */
public class ClientPacketHandler {

    /**
     * Static, because the settings packet makes a new handler for every packet.
     */
    private static volatile WaypointSettingsResponsePacket lastSettingsResponse;

    /** Shows server-pushed overlays through the client API. */
    private final ServerOverlayClientHandler overlayHandler = new ServerOverlayClientHandler(new ServerOverlayClientHandler.OverlaySink() {
        @Override
        public void show(PolygonOverlay overlay) {
            ClientAPI.INSTANCE.show(overlay);
        }

        @Override
        public void remove(Displayable overlay) {
            ClientAPI.INSTANCE.remove(overlay);
        }
    });

    public static WaypointSettingsResponsePacket getLastSettingsResponse() {
        return lastSettingsResponse;
    }

    public static void setLastSettingsResponse(WaypointSettingsResponsePacket response) {
        lastSettingsResponse = response;
    }

    // ========== Overlays ==========

    public void onOverlayShow(OverlayShowPacket packet) {
        overlayHandler.onShow(packet);
    }

    public void onOverlayRemove(OverlayRemovePacket packet) {
        overlayHandler.onRemove(packet);
    }

    public void onOverlayClear(OverlayClearPacket packet) {
        overlayHandler.onClear(packet);
    }

    /** Drops every server-pushed overlay, as when the player leaves the server that sent them. */
    public void clearOverlays() {
        overlayHandler.clearAllState();
    }

    // ========== Scopes ==========

    /**
     * Caches the scope's contents and, when the stores show that scope, replaces their contents.
     * Waypoints whose group is missing are moved to the default group; in SELF scope that fix is
     * sent back to the server.
     */
    public void onWaypointScopeResponse(WaypointScopeResponsePacket packet) {
        // An unknown scope type name makes toScope throw, and the whole packet is then dropped
        // before anything is cached.
        WaypointScope scope = toScope(packet.getScopeType(), packet.getScopeUserId());
        // Keyed by guid in arrival order: a repeated guid replaces the earlier entry but keeps its
        // first position.
        LinkedHashMap<String, WaypointGroupImpl> groups = new LinkedHashMap<>();
        for (NBTTagCompound tag : packet.getGroups()) {
            WaypointGroupImpl group = decodeGroup(tag);
            // Entries that fail to decode are logged and left out, so the scope loads with the
            // rest.
            if (group != null) {
                groups.put(group.getGuid(), group);
            }
        }
        LinkedHashMap<String, WaypointImpl> waypoints = new LinkedHashMap<>();
        for (NBTTagCompound tag : packet.getWaypoints()) {
            WaypointImpl waypoint = decodeWaypoint(tag);
            if (waypoint != null) {
                waypoints.put(waypoint.getGuid(), waypoint);
            }
        }

        if (isActiveScope(scope)) {
            // Groups load first, so the waypoint load that follows can tell which groups this
            // scope has.
            WaypointGroupStore.getInstance().loadFromServerScope(groups.values(), scope);
            List<ClientWaypointImpl> fixed = WaypointStore.getInstance().loadFromServerScope(waypoints.values());
            // Only SELF corrections go back to the server; in other scopes a moved waypoint stays
            // moved on this client only.
            if (scope.type() == WaypointScope.Type.SELF) {
                fixed.forEach(WaypointStore.getInstance()::pushGroupCorrection);
            }
        } else if (scope.type() == WaypointScope.Type.GLOBAL && showsGlobalOverlay()) {
            WaypointGroupStore.getInstance().loadGlobalOverlay(groups.values());
            WaypointStore.getInstance().loadGlobalOverlay(waypoints.values());
        }
        // The snapshot is cached whether or not it was shown, so switching to this scope later has
        // data at hand.
        WaypointScopeSnapshotCache.put(new WaypointScopeSnapshot(scope, groups, waypoints));
    }

    /**
     * Applies added, changed or deleted waypoints of one scope to its cached snapshot and, where
     * the stores show that scope (or its global overlay), to the store.
     */
    public void onWaypointPush(WaypointPushPacket packet) {
        WaypointScope scope = toScope(packet.getScopeType(), packet.getScopeUserId());
        WaypointScopeSnapshot cached = WaypointScopeSnapshotCache.get(scope);
        // Works on a copy; the cached snapshot is only replaced, never changed in place.
        LinkedHashMap<String, WaypointImpl> waypoints = new LinkedHashMap<>(cached.waypoints());
        boolean active = isActiveScope(scope);
        // Same rule as the scope response: overlay only while SELF or USER is shown and GLOBAL is
        // not the active scope.
        boolean overlay = !active && scope.type() == WaypointScope.Type.GLOBAL && showsGlobalOverlay();
        WaypointStore store = WaypointStore.getInstance();

        // Any action other than UPSERT removes the listed guids.
        if (packet.getAction() == WaypointPushPacket.Action.UPSERT) {
            for (NBTTagCompound tag : packet.getWaypoints()) {
                WaypointImpl waypoint = decodeWaypoint(tag);
                if (waypoint == null) {
                    continue;
                }
                waypoints.put(waypoint.getGuid(), waypoint);
                if (active || overlay) {
                    ClientWaypointImpl clientWaypoint = new ClientWaypointImpl(waypoint);
                    // The second argument marks the entry as a locked global overlay; true back
                    // means its group was corrected.
                    boolean fixed = store.putLocal(clientWaypoint, overlay);
                    if (fixed && scope.type() == WaypointScope.Type.SELF) {
                        store.pushGroupCorrection(clientWaypoint);
                    }
                }
            }
        } else {
            for (String guid : packet.getGuids()) {
                // The guid leaves the snapshot even when the store never held it.
                waypoints.remove(guid);
                ClientWaypointImpl existing = store.get(guid);
                // In overlay mode only entries the store holds as global overlay are removed, so
                // an own waypoint with the same guid stays.
                if (existing != null && (active || (overlay && store.isGlobalOverlayWaypoint(guid)))) {
                    store.removeLocal(existing, true);
                }
            }
        }
        // A push carries waypoints only; the groups are carried over unchanged.
        WaypointScopeSnapshotCache.put(new WaypointScopeSnapshot(scope, new LinkedHashMap<>(cached.groups()), waypoints));
    }

    /**
     * The server sends its scopes when the player logs in, which tells the client that the server
     * runs this mod and keeps the waypoints, and that the player is an admin when an admin scope is
     * offered; the server's settings for the player come with them. A connection not yet known as
     * server-managed is switched to the server's waypoints (the reset clears the scope cache, so it
     * runs before the cache is filled).
     */
    public void onWaypointAvailableScopes(WaypointAvailableScopesPacket packet) {
        InternalStateHandler state = JourneymapClient.getInstance().getStateHandler();
        // One admin entry among the scopes is enough to mark the player as server admin.
        state.setServerAdmin(packet.getEntries().stream().anyMatch(WaypointAvailableScopesPacket.ScopeEntry::isAdmin));
        state.setPermissions(packet.getPermissions());
        if (!state.isServerManagedWaypointConnection()) {
            state.onConnect(true);
            WaypointHandler.getInstance().reset();
        }
        List<WaypointScopeDescriptor> descriptors = new ArrayList<>();
        for (WaypointAvailableScopesPacket.ScopeEntry entry : packet.getEntries()) {
            WaypointScope scope = toScope(entry.scopeType(), entry.scopeUserId());
            // An empty id reaches the descriptor as null; a malformed one reaches it as is, though
            // toScope gives the scope no user.
            String userId = entry.scopeUserId() == null || entry.scopeUserId().isEmpty() ? null : entry.scopeUserId();
            descriptors.add(new WaypointScopeDescriptor(scope, entry.displayName(), userId, entry.isAdmin()));
        }
        WaypointAvailableScopesCache.set(descriptors);
    }

    // ========== CRUD ==========

    /**
     * The store was already changed when the request was sent, and the server pushes the stored
     * result. A failure means the store is out of step, so the active scope is requested again.
     */
    public void onWaypointCrudResponse(WaypointCrudResponsePacket packet) {
        WaypointCrudResult result = packet.getResult();
        if (result instanceof WaypointCrudResult.Failure failure) {
            Journeymap.getLogger().warn("Server rejected waypoint {} in scope {}: {}",
                    failure.actionType(), packet.getScopeType(), failure.errorMessage());
            WaypointScope active = activeScope();
            // Only the type names are compared, so any failure in a scope of the shown type
            // re-requests the shown scope.
            if (active.type().name().equals(packet.getScopeType())) {
                JourneymapClient.getInstance().getDispatcher().sendWaypointScopeRequest(active.type().name(),
                        active.userId() != null ? active.userId().toString() : "");
            }
        } else {
            Journeymap.getLogger().debug("Server applied waypoint {} in scope {}", result.actionType(), packet.getScopeType());
        }
    }

    // ========== Sharing ==========

    /**
     * Waypoints were shared with this player: the pending badge goes up, and a chat line names
     * the sender unless the player turned chat notices off (the sender name is then empty).
     */
    public void onWaypointNotification(WaypointNotificationPacket packet) {
        PendingBadgeState.markPending();
        if (!packet.getSenderName().isEmpty()) {
            Minecraft mc = Minecraft.func_71410_x();
            // Without a player the chat line is dropped; the badge was already raised.
            if (mc.field_71439_g != null) {
                mc.field_71439_g.func_145747_a(new ChatComponentText(
                        Constants.getString("jm.common.waypoint.notification.chat", packet.getSenderName())));
            }
        }
    }

    public void onWaypointShareTargets(WaypointShareTargetsResponsePacket packet) {
        WaypointShareTargetsCache.set(packet.getEntries());
    }

    public void onWaypointSettingsResponse(WaypointSettingsResponsePacket packet) {
        setLastSettingsResponse(packet);
    }

    // ========== Helpers ==========

    /**
     * A USER or PENDING scope names its user; an empty or malformed id gives no user.
     */
    private static WaypointScope toScope(String scopeType, String scopeUserId) {
        UUID userId = null;
        if (scopeUserId != null && !scopeUserId.isEmpty()) {
            try {
                userId = UUID.fromString(scopeUserId);
            } catch (IllegalArgumentException e) {
                Journeymap.getLogger().warn("Ignoring malformed scope user id '{}'", scopeUserId);
            }
        }
        // Throws IllegalArgumentException for an unknown name and NullPointerException for null.
        WaypointScope.Type type = WaypointScope.Type.valueOf(scopeType);
        // SELF and GLOBAL carry no user, so they equal the scopes the client builds.
        if (type == WaypointScope.Type.SELF || type == WaypointScope.Type.GLOBAL) {
            userId = null;
        }
        return new WaypointScope(type, userId);
    }

    private static WaypointScope activeScope() {
        WaypointScope active = WaypointStore.getInstance().getActiveScope();
        return active != null ? active : WaypointScope.self();
    }

    /** Local waypoints never give way to server data. */
    private static boolean isActiveScope(WaypointScope scope) {
        // With a local backend this is always false, so server data never replaces local
        // waypoints.
        return WaypointHandler.getInstance().getBackend().isRemote() && activeScope().equals(scope);
    }

    /** The server pairs the GLOBAL push with SELF and USER scopes only. */
    private static boolean showsGlobalOverlay() {
        if (!WaypointHandler.getInstance().getBackend().isRemote()) {
            return false;
        }
        WaypointScope.Type type = activeScope().type();
        return type == WaypointScope.Type.SELF || type == WaypointScope.Type.USER;
    }

    /**
     * Decodes a waypoint; a pending share also carries who sent it.
     */
    private static WaypointImpl decodeWaypoint(NBTTagCompound tag) {
        DataResult<WaypointImpl> result = WaypointCodecs.V1_WAYPOINT_CODEC.parse(Jm12NbtOps.INSTANCE, tag);
        result.error().ifPresent(err -> Journeymap.getLogger().warn("Could not decode waypoint from server: {}", err.message()));
        // A decode failure gives null, which every caller skips.
        WaypointImpl waypoint = result.result().orElse(null);
        // The sender's id is read only when a sender name is present.
        if (waypoint != null && tag.func_74764_b("pendingFrom")) {
            waypoint.setPendingFrom(tag.func_74779_i("pendingFrom"));
            waypoint.setPendingFromUuid(tag.func_74779_i("pendingFromUuid"));
        }
        return waypoint;
    }

    private static WaypointGroupImpl decodeGroup(NBTTagCompound tag) {
        DataResult<WaypointGroupImpl> result = WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC.parse(Jm12NbtOps.INSTANCE, tag);
        result.error().ifPresent(err -> Journeymap.getLogger().warn("Could not decode waypoint group from server: {}", err.message()));
        return result.result().orElse(null);
    }
}
