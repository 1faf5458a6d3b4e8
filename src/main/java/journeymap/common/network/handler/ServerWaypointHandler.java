/*
 * Serves the server side of waypoint sync. It answers scope requests (SELF, USER, GLOBAL,
 * PENDING), applies CRUD actions to global data or per-player records, keeps per-player visibility
 * overlays for global items, and runs sharing, pending accept/decline, blocking and share
 * settings. Each CRUD handler checks scope and admin permission, posts an API event, persists the
 * change and replies success or failure to the sender. It then pushes the result through
 * distributeWaypointChange, distributeWaypointsBulk, a full scope refresh or broadcastGlobalScope.
 * The only state held here is playerActiveScopes: every permitted onScopeRequest writes it, and
 * broadcastGlobalScope reads it to choose between raw and overlay-filtered global pushes.
 */
package journeymap.common.network.handler;

import info.journeymap.shaded.com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import journeymap.api.services.EventBus;
import journeymap.api.services.Services;
import journeymap.api.v2.common.event.common.WaypointEvent;
import journeymap.api.v2.common.event.common.WaypointGroupEvent;
import journeymap.api.v2.common.event.common.WaypointGroupTransferEvent;
import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.server.event.GlobalWaypointEvent;
import journeymap.api.v2.server.event.GlobalWaypointGroupEvent;
import journeymap.api.v2.server.event.WaypointPendingActionEvent;
import journeymap.api.v2.server.event.WaypointShareSubmitEvent;
import journeymap.common.Journeymap;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.codecs.WaypointGroupCodecs;
import journeymap.common.helper.ServerPlayerHelper;
import journeymap.common.nbt.GlobalWaypointData;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.nbt.PlayerData;
import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.nbt.model.PendingWaypointDTO;
import journeymap.common.nbt.model.PlayerDTO;
import journeymap.common.nbt.model.ServerWaypointPlayerRecord;
import journeymap.common.network.dispatch.NetworkDispatcher;
import journeymap.common.network.packets.GlobalWaypointVisibilityPacket;
import journeymap.common.network.packets.WaypointCrudRequestPacket;
import journeymap.common.network.packets.WaypointScopeRequestPacket;
import journeymap.common.network.packets.WaypointSettingsResponsePacket;
import journeymap.common.network.packets.WaypointSettingsUpdatePacket;
import journeymap.common.network.packets.WaypointShareTargetsResponsePacket;
import journeymap.common.network.packets.crud.WaypointCrudAction;
import journeymap.common.network.packets.crud.WaypointCrudActionType;
import journeymap.common.network.packets.share.WaypointShareOperation;
import journeymap.common.util.PermissionsManager;
import journeymap.common.waypoint.WaypointFixer;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.ServerConfigurationManager;

/**
 * Server-side handler for waypoint network messages.
 */
public class ServerWaypointHandler {

    // ========== State Tracking ==========

    /** Tracks the active scope for each player. Used to decide whether a global broadcast is sent raw or filtered. */
    private final Map<UUID, String> playerActiveScopes = new ConcurrentHashMap<>();

    /** Forgets the player's active scope; called when the player logs out. */
    public void clearActiveScope(UUID playerId) {
        // Removing an absent key does nothing on ConcurrentHashMap, so this can be called for a
        // player who never requested a scope. Afterwards broadcastGlobalScope treats the player as
        // not in GLOBAL and sends the filtered push.
        playerActiveScopes.remove(playerId);
    }

    // ========== Scope Request / Response ==========

    /**
     * Handles a {@link WaypointScopeRequestPacket} from a player.
     */
    public void onScopeRequest(EntityPlayerMP sender, WaypointScopeRequestPacket packet) {
        // Unpacks the packet fields and defers to the private overload. Other handlers call that
        // overload directly with SELF or PENDING after they change data.
        this.onScopeRequest(sender, packet.getScopeType(), packet.getScopeUserId());
    }

    // ========== Global Scope Push ==========

    /**
     * Sends the global waypoint data to the specified player, honouring per-player
     * visibility settings (disabled global waypoints/groups).
     */
    public void sendGlobalScopeToPlayer(EntityPlayerMP player) {
        // Uses the receiver's own UUID as the perspective, so the receiver's own disabled sets
        // decide which items arrive flagged as not enabled.
        sendGlobalScopeToPlayer(player, player.func_110124_au());
    }

    /**
     * Sends the global waypoint scope to {@code receiver}, applying the visibility
     * overlay of the named {@code perspectiveUuid}. When an admin views a user's
     * merged scope they are really viewing the world as the user sees it — so the
     * admin's own disable overlays must NOT suppress those items. In all other calls
     * the perspective equals the receiver's own UUID.
     */
    public void sendGlobalScopeToPlayer(EntityPlayerMP receiver, UUID perspectiveUuid) {
        // When isSingleplayerHost matches the receiver, nothing is sent from here. The raw variant
        // below makes the same check.
        if (isSingleplayerHost(receiver)) {
            return;
        }
        // Runs before the data is read, so the encoded groups always include the default global
        // group in its migrated form.
        ensureDefaultGlobalGroup();
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        // Items disabled at the global level are dropped entirely. The per-player overlay below
        // cannot bring them back; it can only flag items that are still enabled as not enabled for
        // this perspective.
        List<WaypointGroupImpl> enabledGroups = global.getGroups().values().stream()
            .filter(WaypointGroupImpl::isEnabled)
            .collect(Collectors.toList());
        List<WaypointImpl> enabledWaypoints = global.getWaypoints().values().stream()
            .filter(wp -> wp.getSettings().isEnabled())
            .collect(Collectors.toList());
        // Encoding skips items the codec rejects, so the tag lists can be shorter than the
        // filtered lists.
        List<NBTTagCompound> groupTags = encodeGroups(enabledGroups);
        List<NBTTagCompound> waypointTags = encodeWaypoints(enabledWaypoints);
        // When nothing survives filtering and encoding, no response is sent and the client keeps
        // whatever GLOBAL data it had. sendRawGlobalScopeToPlayer, by contrast, sends even an
        // empty response.
        if (!groupTags.isEmpty() || !waypointTags.isEmpty()) {
            // The overlay is looked up for the perspective UUID, not the receiver, so an admin
            // viewing a user sees that user's disabled sets. A missing PlayerDTO means no overlay
            // is applied and every enabled item goes out unchanged.
            PlayerDTO playerDto = PlayerData.getPlayerData().getNullable(perspectiveUuid);
            if (playerDto != null) {
                Set<String> disabledWpIds = playerDto.getDisabledGlobalWaypointIds();
                Set<String> disabledGrIds = playerDto.getDisabledGlobalGroupIds();
                // Disabled items are still sent. The literal false is written to the 'enable'
                // entry of the tag's 'settings' compound, and that compound is stored back on the
                // tag.
                for (NBTTagCompound tag : waypointTags) {
                    if (disabledWpIds.contains(tag.func_74779_i("guid"))) {
                        NBTTagCompound settings = tag.func_74775_l("settings");
                        settings.func_74757_a("enable", false);
                        tag.func_74782_a("settings", settings);
                    }
                }
                // Groups get the same treatment, but they are matched against the group-id set
                // rather than the waypoint-id set.
                for (NBTTagCompound tag : groupTags) {
                    if (disabledGrIds.contains(tag.func_74779_i("guid"))) {
                        NBTTagCompound settings = tag.func_74775_l("settings");
                        settings.func_74757_a("enable", false);
                        tag.func_74782_a("settings", settings);
                    }
                }
            }
            // The scope user id is empty for GLOBAL, which matches what the raw variant and
            // onScopeRequest send.
            Journeymap.getInstance().getDispatcher().sendWaypointScopeResponse(receiver,
                "GLOBAL", "", groupTags, waypointTags);
        }
    }

    /**
     * Sends the global waypoint scope to an admin's internal GLOBAL editor session
     * without applying the admin player's own global visibility overrides.
     */
    private void sendRawGlobalScopeToPlayer(EntityPlayerMP receiver) {
        // Nothing is filtered here: globally disabled items and the admin's own overlay are both
        // ignored. The response is sent even when both lists are empty, so an editor session
        // always gets every stored global item.
        if (isSingleplayerHost(receiver)) {
            return;
        }
        ensureDefaultGlobalGroup();
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        List<NBTTagCompound> groupTags = encodeGroups(global.getGroups().values());
        List<NBTTagCompound> waypointTags = encodeWaypoints(global.getWaypoints().values());
        Journeymap.getInstance().getDispatcher().sendWaypointScopeResponse(receiver,
            "GLOBAL", "", groupTags, waypointTags);
    }

    /**
     * Broadcasts the global waypoint scope to all known online players.
     * Players in the GLOBAL scope receive the unfiltered data; everyone else receives
     * a push filtered by their own global visibility settings.
     */
    public void broadcastGlobalScope() {
        for (EntityPlayerMP player : ServerPlayerHelper.getOnlinePlayers(
                Services.COMMON_SERVICE.getServer().func_71203_ab())) {
            if (PlayerData.getPlayerData().getNullable(player.func_110124_au()) == null) {
                continue;
            }
            // Players without a PlayerData entry were skipped just above, as in the distribute
            // methods. For the rest, the scope last recorded by onScopeRequest decides: GLOBAL
            // gets raw data, while any other scope, or none recorded, gets the filtered push.
            String activeScope = playerActiveScopes.get(player.func_110124_au());
            if ("GLOBAL".equals(activeScope)) {
                this.sendRawGlobalScopeToPlayer(player);
            } else {
                this.sendGlobalScopeToPlayer(player);
            }
        }
    }

    /**
     * Ensures the default global group exists with current DisplayNames.
     * Creates it if missing, migrates old format if needed.
     */
    private void ensureDefaultGlobalGroup() {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        // The fixed id journeymap_global_default identifies the default group. handleDeleteGroup
        // relies on the same id when it protects this group and moves orphaned waypoints into it.
        WaypointGroupImpl defaultGlobal = global.getGroups().get("journeymap_global_default");
        boolean dirty = false;
        // There are three fixes. A missing group is created with translation keys. An existing
        // group still named literally 'Global' is renamed to the key. A null or empty description
        // gets the description key. Example: a stored group named 'Global' with description '' is
        // fixed in both fields and written once.
        if (defaultGlobal == null) {
            defaultGlobal = new WaypointGroupImpl("journeymap", "jm.waypoint.groups.global.name",
                "journeymap_global_default");
            dirty = true;
        } else if ("Global".equals(defaultGlobal.getName())) {
            defaultGlobal.setName("jm.waypoint.groups.global.name");
            dirty = true;
        }
        if (defaultGlobal.getDescription() == null || defaultGlobal.getDescription().isEmpty()) {
            defaultGlobal.setDescription("jm.waypoint.groups.global.description");
            dirty = true;
        }
        // putGroup runs only when something changed, so the repeated calls made on every scope
        // push do not rewrite an up-to-date group.
        if (dirty) {
            global.putGroup(defaultGlobal);
        }
    }

    /**
     * Returns false when there is no server or the server's first check fails. Otherwise it
     * compares the server-supplied name with the receiver's profile name, ignoring case; a null
     * server name never matches.
     */
    private static boolean isSingleplayerHost(EntityPlayerMP receiver) {
        MinecraftServer server = Services.COMMON_SERVICE.getServer();
        if (server == null || !server.func_71264_H()) {
            return false;
        }
        String hostName = server.func_71214_G();
        return hostName != null && hostName.equalsIgnoreCase(receiver.func_146103_bH().getName());
    }

    /**
     * Finds the NBT of a waypoint by GUID from the given scope, and distributes it to the players
     * affected by that scope (every known online player, for GLOBAL scope).
     */
    private void distributeWaypointChange(EntityPlayerMP sender, WaypointCrudAction action, String scopeType, String scopeUserId) {
        // A null user id is normalised to empty, so the USER branch test and the outgoing packets
        // never see null.
        scopeUserId = scopeUserId == null ? "" : scopeUserId;
        NetworkDispatcher dispatcher = Journeymap.getInstance().getDispatcher();

        // Save and transfer actions push the current waypoint NBT. The delete actions that reach
        // this method send only their GUID for removal.
        boolean isUpsert = action instanceof WaypointCrudAction.SaveWaypoint
                || action instanceof WaypointCrudAction.SaveGroup
                || action instanceof WaypointCrudAction.TransferWaypoint;

        // GLOBAL changes fan out to every online player with a PlayerData entry, whatever scope
        // they have active. The lookup is repeated for each recipient, so a transfer re-encodes
        // the stored waypoint once per player.
        if ("GLOBAL".equals(scopeType)) {
            for (EntityPlayerMP player : ServerPlayerHelper.getOnlinePlayers(Services.COMMON_SERVICE.getServer().func_71203_ab())) {
                if (PlayerData.getPlayerData().getNullable(player.func_110124_au()) == null) {
                    continue;
                }
                if (isUpsert) {
                    NBTTagCompound wpTag = lookupWaypointTagForGlobal(action);
                    if (wpTag != null) {
                        dispatcher.sendWaypointPush(player, scopeType, scopeUserId, Collections.singletonList(wpTag));
                    }
                    // If wpTag is null the waypoint was deleted before the lookup — skip silently.
                } else {
                    dispatcher.sendWaypointDelete(player, scopeType, scopeUserId, Collections.singletonList(getGuidFromAction(action)));
                }
            }
        } else if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
            // Notify the admin and mirror to the target player's SELF view for live consistency.
            if (isUpsert) {
                // The lookup runs once for the admin and again for the online target. For
                // SaveWaypoint both return the NBT carried by the action; for transfers both read
                // the stored USER record.
                NBTTagCompound wpTag = lookupWaypointTagForUser(action, scopeUserId);
                if (wpTag != null) {
                    dispatcher.sendWaypointPush(sender, scopeType, scopeUserId, Collections.singletonList(wpTag));
                }
            } else {
                dispatcher.sendWaypointDelete(sender, scopeType, scopeUserId, Collections.singletonList(getGuidFromAction(action)));
            }
            // A scope user id that is not a UUID makes UUID.fromString throw. The catch then skips
            // only the mirror, because the admin has already been sent the change.
            try {
                EntityPlayerMP targetPlayer = ServerPlayerHelper.getPlayerByUUID(
                    Services.COMMON_SERVICE.getServer().func_71203_ab(),
                    java.util.UUID.fromString(scopeUserId));
                if (targetPlayer != null) {
                    if (isUpsert) {
                        NBTTagCompound wpTag = lookupWaypointTagForUser(action, scopeUserId);
                        if (wpTag != null) {
                            dispatcher.sendWaypointPush(targetPlayer, "SELF", "", Collections.singletonList(wpTag));
                        }
                    } else {
                        dispatcher.sendWaypointDelete(targetPlayer, "SELF", "", Collections.singletonList(getGuidFromAction(action)));
                    }
                }
            } catch (IllegalArgumentException ignored) {}
        } else {
            // Any other scope, null included, is treated as SELF, and only the sender is told.
            if (isUpsert) {
                NBTTagCompound wpTag = lookupWaypointTagForSelf(action, sender);
                if (wpTag != null) {
                    dispatcher.sendWaypointPush(sender, "SELF", "", Collections.singletonList(wpTag));
                }
            } else {
                dispatcher.sendWaypointDelete(sender, "SELF", "", Collections.singletonList(getGuidFromAction(action)));
            }
        }
    }

    /**
     * Distributes a list of already-saved waypoint NBTs to the appropriate recipient set.
     * For SAVE_WAYPOINTS, the caller has already persisted to the data source and collected
     * the saved NBTs — no second lookup pass is needed.
     * For GLOBAL scope, fans out to all known online players.
     * For USER scope, sends to the admin and mirrors to the target player's SELF view.
     * For SELF scope, sends only to the sender.
     */
    private void distributeWaypointsBulk(EntityPlayerMP sender, List<NBTTagCompound> tags, String scopeType, String scopeUserId) {
        scopeUserId = scopeUserId == null ? "" : scopeUserId;
        NetworkDispatcher dispatcher = Journeymap.getInstance().getDispatcher();

        // Every recipient gets the same list, which holds only the tags the caller actually
        // stored, in submission order. Rejected or undecodable entries therefore never reach
        // clients.
        if ("GLOBAL".equals(scopeType)) {
            for (EntityPlayerMP player : ServerPlayerHelper.getOnlinePlayers(Services.COMMON_SERVICE.getServer().func_71203_ab())) {
                if (PlayerData.getPlayerData().getNullable(player.func_110124_au()) == null) {
                    continue;
                }
                dispatcher.sendWaypointPush(player, scopeType, scopeUserId, tags);
            }
        } else if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
            // The admin gets the batch under USER and the online target gets it under SELF. An
            // unparseable user id skips only the mirror to the target.
            dispatcher.sendWaypointPush(sender, scopeType, scopeUserId, tags);
            try {
                EntityPlayerMP targetPlayer = ServerPlayerHelper.getPlayerByUUID(
                    Services.COMMON_SERVICE.getServer().func_71203_ab(),
                    java.util.UUID.fromString(scopeUserId));
                if (targetPlayer != null) {
                    dispatcher.sendWaypointPush(targetPlayer, "SELF", "", tags);
                }
            } catch (IllegalArgumentException ignored) {}
        } else {
            dispatcher.sendWaypointPush(sender, "SELF", "", tags);
        }
    }

    /**
     * Used for delete pushes and for lookups of stored waypoints. Save actions map to an empty
     * string. An unlisted action type throws IllegalStateException, which the calling handler's
     * catch turns into a failure reply.
     */
    private static String getGuidFromAction(WaypointCrudAction action) {
        if (action instanceof WaypointCrudAction.DeleteWaypoint a) {
            return a.guid();
        }
        if (action instanceof WaypointCrudAction.DeleteGroup a) {
            return a.guid();
        }
        if (action instanceof WaypointCrudAction.TransferWaypoint a) {
            return a.guid();
        }
        // Save actions carry no single GUID.
        if (action instanceof WaypointCrudAction.SaveWaypoint) {
            return "";
        }
        if (action instanceof WaypointCrudAction.SaveWaypoints) {
            return "";
        }
        if (action instanceof WaypointCrudAction.SaveGroup) {
            return "";
        }
        throw new IllegalStateException("Unexpected WaypointCrudAction: " + action);
    }

    /** Resolves the current GLOBAL-scope NBT for a waypoint, returning null if it no longer exists
     *  (e.g. it was deleted before this upsert-lookup ran). Callers use a null result to skip silently. */
    private NBTTagCompound lookupWaypointTagForGlobal(WaypointCrudAction action) {
        // A SaveWaypoint carries its own NBT, which is returned without reading storage. Other
        // actions are resolved by GUID against the stored global waypoints and then re-encoded.
        if (action instanceof WaypointCrudAction.SaveWaypoint s) {
            return s.nbt();
        }
        String guid = getGuidFromAction(action);
        WaypointImpl wp = GlobalWaypointData.getGlobalWaypointData().getWaypoints().get(guid);
        return wp == null ? null : encodeWaypoint(wp);
    }

    /** Resolves the current USER-scope NBT for a waypoint, returning null if it no longer exists
     *  (e.g. it was deleted before this upsert-lookup ran). Callers use a null result to skip silently. */
    private NBTTagCompound lookupWaypointTagForUser(WaypointCrudAction action, String userId) {
        if (action instanceof WaypointCrudAction.SaveWaypoint s) {
            return s.nbt();
        }
        String guid = getGuidFromAction(action);
        ServerWaypointPlayerRecord record = PlayerWaypointData.getPlayerWaypointData().getRecord(userId);
        // The record comes from the given user id string as passed, and the waypoint is found by
        // the action's GUID.
        WaypointImpl wp = record.getWaypoints().get(guid);
        return wp == null ? null : encodeWaypoint(wp);
    }

    /** Resolves the current SELF-scope NBT for a waypoint, returning null if it no longer exists
     *  (e.g. it was deleted before this upsert-lookup ran). Callers use a null result to skip silently. */
    private NBTTagCompound lookupWaypointTagForSelf(WaypointCrudAction action, EntityPlayerMP sender) {
        if (action instanceof WaypointCrudAction.SaveWaypoint s) {
            return s.nbt();
        }
        String guid = getGuidFromAction(action);
        // The record here belongs to the sender player, not to any id taken from the packet.
        ServerWaypointPlayerRecord record = PlayerWaypointData.getPlayerWaypointData().getRecord(sender);
        WaypointImpl wp = record.getWaypoints().get(guid);
        return wp == null ? null : encodeWaypoint(wp);
    }

    private NBTTagCompound encodeWaypoint(WaypointImpl wp) {
        // Returns null when the codec reports an error, and callers then skip the push just as
        // they do for a missing waypoint. Unlike encodeWaypoints, this does not log the error.
        DataResult<NBTBase> result = WaypointCodecs.V1_WAYPOINT_CODEC.encodeStart(Jm12NbtOps.INSTANCE, wp);
        return result.result()
            .map(t -> (NBTTagCompound) t)
            .orElse(null);
    }

    /**
     * Core implementation of scope request handling.
     *
     * <p><strong>Trust model:</strong> The {@code scopeType} and {@code scopeUserId} fields
     * in the inbound {@link WaypointScopeRequestPacket} are treated as a <em>hint only</em>.
     * They determine which storage location to read from, but they do <em>not</em> establish
     * authority on their own. Server-side permission hooks
     * ({@link PermissionsManager#canServerAdmin}) have the final say on whether a
     * {@code GLOBAL} or another user's scope is accessible — a crafted packet cannot
     * escalate privileges regardless of what fields it claims to carry.</p>
     *
     * <p>SELF scope is always safe: it derives entirely from the authenticated
     * {@link EntityPlayerMP} on the server. The scopeType/scopeUserId fields are
     * echoed back in the response so the client can route the data to the correct
     * local store.</p>
     */
    private void onScopeRequest(EntityPlayerMP sender, String scopeType, String scopeUserId) {
        // Gate GLOBAL and non-self USER scopes on server-admin permission.
        // Other scopes are allowed for all players.
        boolean isAdminScope = "GLOBAL".equals(scopeType) || ("USER".equals(scopeType) && !scopeUserId.isEmpty());
        // A rejected request still gets an empty response under the requested scope, so the
        // client's request is answered. playerActiveScopes is left unchanged.
        if (isAdminScope && !PermissionsManager.getInstance().canServerAdmin(sender)) {
            Journeymap.getLogger().warn("onScopeRequest: rejected non-admin {} scope request from {} (userId='{}')",
                scopeType, sender.func_70005_c_(), scopeUserId);
            Journeymap.getInstance().getDispatcher().sendWaypointScopeResponse(sender,
                scopeType, scopeUserId, new ArrayList<>(), new ArrayList<>());
            return;
        }

        // Recorded only after the permission check, so broadcastGlobalScope sends raw GLOBAL data
        // only to players who passed it. Each call overwrites the previous value, including the
        // SELF and PENDING calls that other handlers make.
        playerActiveScopes.put(sender.func_110124_au(), scopeType);

        List<NBTTagCompound> groupTags;
        List<NBTTagCompound> waypointTags;

        // Branches are tried in order: GLOBAL, USER with a user id, PENDING, then everything else
        // as SELF. Example: USER with an empty user id skips the admin gate and the USER branch,
        // reads the sender's own record, and is echoed back as USER with an empty id.
        if ("GLOBAL".equals(scopeType)) {
            ensureDefaultGlobalGroup();
            GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
            groupTags = encodeGroups(global.getGroups().values());
            waypointTags = encodeWaypoints(global.getWaypoints().values());
        } else if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
            PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
            try {
                // The id is parsed and printed again, so the record key is the lower-case
                // canonical UUID form; an upper-case id is looked up in lower case. A malformed id
                // gives empty lists and a warning instead of an exception.
                UUID targetUuid = UUID.fromString(scopeUserId);
                ServerWaypointPlayerRecord record = data.getRecord(targetUuid.toString());
                groupTags = encodeGroups(record.getGroups().values());
                waypointTags = encodeWaypoints(record.getWaypoints().values());
            } catch (IllegalArgumentException e) {
                Journeymap.getLogger().warn("onScopeRequest: invalid USER scope userId '{}'", scopeUserId);
                groupTags = new ArrayList<>();
                waypointTags = new ArrayList<>();
            }
        } else if ("PENDING".equals(scopeType)) {
            // Returning pending shares as a WaypointScopeResponsePacket; the client stores them as-is.
            ServerWaypointPlayerRecord record = PlayerWaypointData.getPlayerWaypointData().getRecord(sender);
            // PENDING reads the sender's own record whatever user id is supplied, and sends no
            // groups.
            groupTags = new ArrayList<>();
            List<NBTTagCompound> pendingTags = new ArrayList<>();
            for (PendingWaypointDTO dto : record.getPendingWaypoints().values()) {
                // Each pending waypoint is encoded and gets pendingFrom and pendingFromUuid
                // entries written from its DTO, so the client can tell who shared it. Entries the
                // codec rejects are logged and left out.
                DataResult<NBTBase> result = WaypointCodecs.V1_WAYPOINT_CODEC.encodeStart(Jm12NbtOps.INSTANCE, dto.waypoint());
                result.result().ifPresent(tag -> {
                    NBTTagCompound wpTag = (NBTTagCompound) tag;
                    wpTag.func_74778_a("pendingFrom", dto.fromPlayerName());
                    wpTag.func_74778_a("pendingFromUuid", dto.fromPlayerUuid());
                    pendingTags.add(wpTag);
                });
                result.error().ifPresent(err -> Journeymap.getLogger().warn(
                    "onScopeRequest: could not encode pending waypoint {}: {}", dto.getGuid(), err.message()));
            }
            waypointTags = pendingTags;
        } else {
            // SELF
            if (PermissionsManager.getInstance().isGlobalWaypointsOnly(sender)) {
                // Player is restricted to global waypoints only — return empty sets so
                // the client receives a valid (but empty) self-waypoint response.
                groupTags = new ArrayList<>();
                waypointTags = new ArrayList<>();
            } else {
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(sender);
                // An unrestricted player gets their full personal record: groups and waypoints,
                // encoded the same way as the other scopes.
                groupTags = encodeGroups(record.getGroups().values());
                waypointTags = encodeWaypoints(record.getWaypoints().values());
            }
        }

        // The response echoes the requested scopeType and scopeUserId, not the branch actually
        // taken, so the client files the data where it asked.
        Journeymap.getInstance().getDispatcher().sendWaypointScopeResponse(sender,
            scopeType, scopeUserId, groupTags, waypointTags);

        // After personal scope data, proactively push the global scope so the client's
        // GLOBAL cache is up-to-date.
        if ("SELF".equals(scopeType)) {
            // Only SELF and USER requests trigger this follow-up GLOBAL push; GLOBAL and PENDING
            // do not. The active scope was just set to SELF, so this is the filtered push.
            this.sendGlobalScopeToPlayer(sender);
        } else if ("USER".equals(scopeType) && PermissionsManager.getInstance().canServerAdmin(sender)) {
            // Apply the named user's own overlay, not the admin's.
            try {
                // The canServerAdmin test matters for USER with an empty id, which skipped the
                // gate above. In that case UUID.fromString fails on the empty string, and the
                // admin gets a push from their own perspective instead.
                this.sendGlobalScopeToPlayer(sender, UUID.fromString(scopeUserId));
            } catch (IllegalArgumentException e) {
                this.sendGlobalScopeToPlayer(sender);
            }
        }
    }

    // ========== CRUD Request ==========

    /**
     * Handles a {@link WaypointCrudRequestPacket} by discriminating on the action type.
     *
     * <p><strong>Trust model:</strong> {@code scopeType} and {@code scopeUserId} are
     * treated as a hint. Permission enforcement is delegated to each handler via
     * {@link #requireAdmin}, which calls
     * {@link PermissionsManager#canServerAdmin}. A crafted packet carrying
     * {@code GLOBAL} scope from a non-admin will be rejected before any mutation occurs.</p>
     */
    public void onCrudRequest(EntityPlayerMP sender, WaypointCrudRequestPacket packet) {
        WaypointCrudAction action = packet.getAction();
        String scopeType = packet.getScopeType();
        String scopeUserId = packet.getScopeUserId();

        // Check globalWaypointsOnly restriction — blocks personal (SELF-routed) scope CRUD for restricted players
        if (!"GLOBAL".equals(scopeType)
                && !("USER".equals(scopeType) && scopeUserId != null && !scopeUserId.isEmpty())) {
            // The restriction covers every request not aimed at GLOBAL or at USER with a non-empty
            // id. That includes null or unknown scope types, which the handlers route to the
            // sender's own record. A blocked request is dropped with only a debug log and no
            // failure reply.
            if (PermissionsManager.getInstance().isGlobalWaypointsOnly(sender)) {
                Journeymap.getLogger().debug("onCrudRequest: rejected {} for {} - globalWaypointsOnly active",
                    action.type(), sender.func_70005_c_());
                return;
            }
        }

        // Dispatch is by record type. Each handler catches its own exceptions and replies with a
        // failure, but an unknown action type throws from here to the caller.
        if (action instanceof WaypointCrudAction.SaveWaypoint s) {
            handleSaveWaypoint(sender, scopeType, scopeUserId, s);
        } else if (action instanceof WaypointCrudAction.SaveWaypoints s) {
            handleSaveWaypoints(sender, scopeType, scopeUserId, s);
        } else if (action instanceof WaypointCrudAction.DeleteWaypoint d) {
            handleDeleteWaypoint(sender, scopeType, scopeUserId, d);
        } else if (action instanceof WaypointCrudAction.SaveGroup s) {
            handleSaveGroup(sender, scopeType, scopeUserId, s);
        } else if (action instanceof WaypointCrudAction.DeleteGroup d) {
            handleDeleteGroup(sender, scopeType, scopeUserId, d);
        } else if (action instanceof WaypointCrudAction.TransferWaypoint t) {
            handleTransferWaypoint(sender, scopeType, scopeUserId, t);
        } else {
            throw new IllegalStateException("Unexpected WaypointCrudAction: " + action);
        }
    }

    // ========== SAVE_WAYPOINT ==========

    private void handleSaveWaypoint(EntityPlayerMP sender, String scopeType, String scopeUserId,
                                    WaypointCrudAction.SaveWaypoint s) {
        // Decoding happens before the admin check. A SecurityException from requireAdmin is still
        // thrown before anything is stored, and it lands in the catch below, which replies with
        // the exception message.
        try {
            NBTTagCompound nbt = s.nbt();
            WaypointImpl wp = decodeWaypoint(nbt);
            // true = applied, false = decoding failed or an API event listener cancelled the save.
            boolean applied;
            if ("GLOBAL".equals(scopeType)) {
                requireAdmin(sender);
                GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
                if (wp == null) {
                    Journeymap.getLogger().warn("GLOBAL save: failed to decode waypoint NBT");
                    applied = false;
                } else {
                    // CREATE or UPDATE is decided by whether the GUID is already stored. GLOBAL
                    // saves post GlobalWaypointEvent directly, so the new death-waypoint shortcut
                    // in fireWaypointSaveEvent does not apply here. Only putWaypoint is called;
                    // there is no separate record save.
                    boolean isNew = !global.getWaypoints().containsKey(wp.getGuid());
                    GlobalWaypointEvent event = new GlobalWaypointEvent(wp,
                        isNew ? GlobalWaypointEvent.Context.CREATE : GlobalWaypointEvent.Context.UPDATE);
                    EventBus.post(event);
                    if (event.isCancelled()) {
                        applied = false;
                    } else {
                        global.putWaypoint(wp);
                        applied = true;
                    }
                }
            } else if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
                requireAdmin(sender);
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                // The record is fetched by the scope user id string as given, with no UUID
                // parsing. Unlike the GLOBAL branch, it is written back with saveRecord after
                // putWaypoint.
                ServerWaypointPlayerRecord record = data.getRecord(scopeUserId);
                if (wp == null) {
                    Journeymap.getLogger().warn("USER save: failed to decode waypoint NBT");
                    applied = false;
                } else {
                    boolean isNew = !record.getWaypoints().containsKey(wp.getGuid());
                    if (!fireWaypointSaveEvent(wp, isNew)) {
                        applied = false;
                    } else {
                        record.putWaypoint(wp);
                        data.saveRecord(record);
                        applied = true;
                    }
                }
            } else {
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(sender);
                if (wp == null) {
                    Journeymap.getLogger().warn("SELF save: failed to decode waypoint NBT");
                    applied = false;
                } else {
                    boolean isNew = !record.getWaypoints().containsKey(wp.getGuid());
                    if (!fireWaypointSaveEvent(wp, isNew)) {
                        applied = false;
                    } else {
                        record.putWaypoint(wp);
                        data.saveRecord(record);
                        applied = true;
                    }
                }
            }
            // A decode failure and a listener cancellation produce the same 'rejected' failure,
            // and nothing is distributed.
            if (!applied) {
                Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                    WaypointCrudActionType.SAVE_WAYPOINT, scopeType, "rejected");
                return;
            }
            // Success echoes the client's NBT as sent rather than a re-encoding of the stored
            // waypoint. distributeWaypointChange forwards that same NBT, so every client receives
            // exactly what was submitted.
            Journeymap.getInstance().getDispatcher().sendCrudSaveSuccess(sender,
                WaypointCrudActionType.SAVE_WAYPOINT, scopeType, nbt);
            distributeWaypointChange(sender, s, scopeType, scopeUserId);
        } catch (Exception e) {
            Journeymap.getLogger().error("Waypoint CRUD SAVE_WAYPOINT failed for {} scope={}: {}",
                sender.func_70005_c_(), scopeType, e.getMessage(), e);
            Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                WaypointCrudActionType.SAVE_WAYPOINT, scopeType, e.getMessage());
        }
    }

    // ========== SAVE_WAYPOINTS (batch) ==========

    private void handleSaveWaypoints(EntityPlayerMP sender, String scopeType, String scopeUserId,
                                     WaypointCrudAction.SaveWaypoints s) {
        try {
            List<NBTTagCompound> savedTags = new ArrayList<>();
            if ("GLOBAL".equals(scopeType)) {
                requireAdmin(sender);
                GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
                // Each entry is handled on its own: undecodable or cancelled entries are skipped
                // and the rest are still stored. Example: three NBTs, one failing to decode and
                // one cancelled, store one waypoint, save the record once and push a one-element
                // list.
                for (NBTTagCompound nbt : s.nbts()) {
                    WaypointImpl wp = decodeWaypoint(nbt);
                    if (wp == null) continue;
                    boolean isNew = !global.getWaypoints().containsKey(wp.getGuid());
                    GlobalWaypointEvent event = new GlobalWaypointEvent(wp,
                        isNew ? GlobalWaypointEvent.Context.CREATE : GlobalWaypointEvent.Context.UPDATE);
                    EventBus.post(event);
                    if (event.isCancelled()) continue;
                    global.putWaypoint(wp);
                    savedTags.add(nbt);
                }
            } else if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
                requireAdmin(sender);
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(scopeUserId);
                for (NBTTagCompound nbt : s.nbts()) {
                    WaypointImpl wp = decodeWaypoint(nbt);
                    if (wp == null) continue;
                    boolean isNew = !record.getWaypoints().containsKey(wp.getGuid());
                    if (!fireWaypointSaveEvent(wp, isNew)) continue;
                    record.putWaypoint(wp);
                    savedTags.add(nbt);
                }
                // saveRecord is skipped when no entry was stored, so a fully rejected batch leaves
                // the record untouched.
                if (!savedTags.isEmpty()) data.saveRecord(record);
            } else {
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(sender);
                for (NBTTagCompound nbt : s.nbts()) {
                    WaypointImpl wp = decodeWaypoint(nbt);
                    if (wp == null) continue;
                    boolean isNew = !record.getWaypoints().containsKey(wp.getGuid());
                    if (!fireWaypointSaveEvent(wp, isNew)) continue;
                    record.putWaypoint(wp);
                    savedTags.add(nbt);
                }
                if (!savedTags.isEmpty()) data.saveRecord(record);
            }
            // Any stored entry counts as success; only a fully rejected batch gets the 'rejected'
            // failure. The success reply carries an empty compound, and the stored tags go out
            // through distributeWaypointsBulk instead.
            if (savedTags.isEmpty()) {
                Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                    WaypointCrudActionType.SAVE_WAYPOINTS, scopeType, "rejected");
                return;
            }
            Journeymap.getInstance().getDispatcher().sendCrudSaveSuccess(sender,
                WaypointCrudActionType.SAVE_WAYPOINTS, scopeType, new NBTTagCompound());
            distributeWaypointsBulk(sender, savedTags, scopeType, scopeUserId);
        } catch (Exception e) {
            Journeymap.getLogger().error("Waypoint CRUD SAVE_WAYPOINTS failed for {} scope={}: {}",
                sender.func_70005_c_(), scopeType, e.getMessage(), e);
            Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                WaypointCrudActionType.SAVE_WAYPOINTS, scopeType, e.getMessage());
        }
    }

    // ========== DELETE_WAYPOINT ==========

    private void handleDeleteWaypoint(EntityPlayerMP sender, String scopeType, String scopeUserId,
                                      WaypointCrudAction.DeleteWaypoint d) {
        try {
            String guid = d.guid();
            if ("GLOBAL".equals(scopeType)) {
                requireAdmin(sender);
                GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
                WaypointImpl wp = global.getWaypoints().get(guid);
                // The DELETED event is posted only for a waypoint that exists, and its
                // cancellation is not read. removeWaypoint runs either way, and success is
                // reported even for an unknown GUID.
                if (wp != null) {
                    EventBus.post(new GlobalWaypointEvent(wp, GlobalWaypointEvent.Context.DELETED));
                }
                global.removeWaypoint(guid);
            } else if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
                requireAdmin(sender);
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(scopeUserId);
                WaypointImpl wp = record.getWaypoints().get(guid);
                if (wp != null) {
                    // Player-scope deletions post WaypointEvent, with the dimension from
                    // resolveDimension and the server side, instead of GlobalWaypointEvent.
                    EventBus.post(new WaypointEvent(wp, WaypointEvent.Context.DELETED,
                            resolveDimension(wp), CommonEvent.Side.Server));
                }
                record.removeWaypoint(guid);
                data.saveRecord(record);
            } else {
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(sender);
                WaypointImpl wp = record.getWaypoints().get(guid);
                if (wp != null) {
                    EventBus.post(new WaypointEvent(wp, WaypointEvent.Context.DELETED,
                            resolveDimension(wp), CommonEvent.Side.Server));
                }
                record.removeWaypoint(guid);
                data.saveRecord(record);
            }
            // The success reply carries the GUID. distributeWaypointChange then sends that GUID as
            // a delete to the same recipients a save would reach.
            Journeymap.getInstance().getDispatcher().sendCrudIdSuccess(sender,
                WaypointCrudActionType.DELETE_WAYPOINT, scopeType, guid);
            distributeWaypointChange(sender, d, scopeType, scopeUserId);
        } catch (Exception e) {
            Journeymap.getLogger().error("Waypoint CRUD DELETE_WAYPOINT failed for {} scope={}: {}",
                sender.func_70005_c_(), scopeType, e.getMessage(), e);
            Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                WaypointCrudActionType.DELETE_WAYPOINT, scopeType, e.getMessage());
        }
    }

    // ========== SAVE_GROUP ==========

    private void handleSaveGroup(EntityPlayerMP sender, String scopeType, String scopeUserId,
                                 WaypointCrudAction.SaveGroup s) {
        try {
            NBTTagCompound nbt = s.nbt();
            WaypointGroupImpl group = decodeGroup(nbt);
            boolean applied;
            if ("GLOBAL".equals(scopeType)) {
                requireAdmin(sender);
                GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
                if (group == null) {
                    Journeymap.getLogger().warn("GLOBAL save: failed to decode group NBT");
                    applied = false;
                } else {
                    // Group saves in every scope post a group event and honour its cancellation.
                    // There is no death-group shortcut for groups.
                    boolean isNew = !global.getGroups().containsKey(group.getGuid());
                    GlobalWaypointGroupEvent event = new GlobalWaypointGroupEvent(group,
                        isNew ? GlobalWaypointGroupEvent.Context.CREATE : GlobalWaypointGroupEvent.Context.UPDATE);
                    EventBus.post(event);
                    if (event.isCancelled()) {
                        applied = false;
                    } else {
                        global.putGroup(group);
                        applied = true;
                    }
                }
            } else if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
                requireAdmin(sender);
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(scopeUserId);
                if (group == null) {
                    Journeymap.getLogger().warn("USER save: failed to decode group NBT");
                    applied = false;
                } else {
                    boolean isNew = !record.getGroups().containsKey(group.getGuid());
                    // Player-scope groups use WaypointGroupEvent rather than the global variant,
                    // and the record is saved right after putGroup.
                    WaypointGroupEvent event = new WaypointGroupEvent(group,
                        isNew ? WaypointGroupEvent.Context.CREATE : WaypointGroupEvent.Context.UPDATE);
                    EventBus.post(event);
                    if (event.isCancelled()) {
                        applied = false;
                    } else {
                        record.putGroup(group);
                        data.saveRecord(record);
                        applied = true;
                    }
                }
            } else {
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(sender);
                if (group == null) {
                    Journeymap.getLogger().warn("SELF save: failed to decode group NBT");
                    applied = false;
                } else {
                    boolean isNew = !record.getGroups().containsKey(group.getGuid());
                    WaypointGroupEvent event = new WaypointGroupEvent(group,
                        isNew ? WaypointGroupEvent.Context.CREATE : WaypointGroupEvent.Context.UPDATE);
                    EventBus.post(event);
                    if (event.isCancelled()) {
                        applied = false;
                    } else {
                        record.putGroup(group);
                        data.saveRecord(record);
                        applied = true;
                    }
                }
            }
            if (!applied) {
                Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                    WaypointCrudActionType.SAVE_GROUP, scopeType, "rejected");
                return;
            }
            Journeymap.getInstance().getDispatcher().sendCrudSaveSuccess(sender,
                WaypointCrudActionType.SAVE_GROUP, scopeType, nbt);

            // Refresh the full scope after a group change.
            if ("GLOBAL".equals(scopeType)) {
                // Group changes are not pushed item by item; the whole scope is resent instead.
                // For GLOBAL that reaches every online player through broadcastGlobalScope,
                // honouring each player's active scope.
                this.broadcastGlobalScope();
            } else if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
                // For USER, onScopeRequest runs first for the admin, which repeats the permission
                // check and re-sends the user's GLOBAL overlay. It then runs as SELF for the
                // online target, which sets the target's active scope to SELF. A SELF-scope group
                // save sends nothing beyond the success reply.
                this.onScopeRequest(sender, scopeType, scopeUserId);
                try {
                    EntityPlayerMP targetPlayer = ServerPlayerHelper.getPlayerByUUID(
                        Services.COMMON_SERVICE.getServer().func_71203_ab(),
                        java.util.UUID.fromString(scopeUserId));
                    if (targetPlayer != null) {
                        this.onScopeRequest(targetPlayer, "SELF", "");
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (Exception e) {
            Journeymap.getLogger().error("Waypoint CRUD SAVE_GROUP failed for {} scope={}: {}",
                sender.func_70005_c_(), scopeType, e.getMessage(), e);
            Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                WaypointCrudActionType.SAVE_GROUP, scopeType, e.getMessage());
        }
    }

    // ========== DELETE_GROUP ==========

    private void handleDeleteGroup(EntityPlayerMP sender, String scopeType, String scopeUserId,
                                   WaypointCrudAction.DeleteGroup d) {
        try {
            String guid = d.guid();
            boolean deleteWaypoints = d.deleteWaypoints();
            if ("GLOBAL".equals(scopeType)) {
                requireAdmin(sender);
                GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
                // The default global group is never removed. Deleting it clears only the waypoints
                // that point at it, posts no group event, and then broadcasts; deleteWaypoints has
                // no effect in this case.
                boolean isDefaultGroup = "journeymap_global_default".equals(guid);
                if (isDefaultGroup) {
                    // The default group itself is kept; only its waypoints are removed.
                    new ArrayList<>(global.getWaypoints().entrySet()).stream()
                        .filter(e -> guid.equals(e.getValue().getGroupId()))
                        .forEach(e -> global.removeWaypoint(e.getKey()));
                } else {
                    // For any other global group, the DELETED event is posted if the group exists
                    // and the group is removed. Its waypoints are then either removed or
                    // reassigned to the default global group, depending on deleteWaypoints.
                    WaypointGroupImpl group = global.getGroups().get(guid);
                    if (group != null) {
                        EventBus.post(new GlobalWaypointGroupEvent(group, GlobalWaypointGroupEvent.Context.DELETED));
                    }
                    global.removeGroup(guid);
                    // Entries are copied into a new list before streaming, so removeWaypoint and
                    // putWaypoint can change the global waypoint map while the stream is still
                    // running.
                    if (deleteWaypoints) {
                        // GC mode: delete all waypoints linked to this group.
                        new ArrayList<>(global.getWaypoints().entrySet()).stream()
                            .filter(e -> guid.equals(e.getValue().getGroupId()))
                            .forEach(e -> global.removeWaypoint(e.getKey()));
                    } else {
                        // Spare mode: migrate orphaned waypoints to Default.
                        new ArrayList<>(global.getWaypoints().values()).stream()
                            .filter(wp -> guid.equals(wp.getGroupId()))
                            .forEach(wp -> {
                                wp.setGroupId("journeymap_global_default");
                                global.putWaypoint(wp);
                            });
                    }
                }
                // The broadcast runs for both branches, after all waypoint changes, so clients get
                // the updated groups and the moved or removed waypoints in one push.
                this.broadcastGlobalScope();
            } else if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
                requireAdmin(sender);
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(scopeUserId);
                WaypointGroupImpl group = record.getGroups().get(guid);
                if (group != null) {
                    // The player-scope DELETED event carries the deleteWaypoints flag. Without
                    // that flag, the group's waypoints stay in the record with their existing
                    // group id; unlike GLOBAL, they are not moved to a default group.
                    EventBus.post(new WaypointGroupEvent(group, WaypointGroupEvent.Context.DELETED, deleteWaypoints));
                }
                record.removeGroup(guid);
                if (deleteWaypoints) {
                    new ArrayList<>(record.getWaypoints().entrySet()).stream()
                        .filter(e -> guid.equals(e.getValue().getGroupId()))
                        .forEach(e -> record.removeWaypoint(e.getKey()));
                }
                data.saveRecord(record);
                // Same refresh pattern as handleSaveGroup: the admin's USER scope first, then the
                // online target's SELF scope.
                this.onScopeRequest(sender, scopeType, scopeUserId);
                try {
                    EntityPlayerMP targetPlayer = ServerPlayerHelper.getPlayerByUUID(
                        Services.COMMON_SERVICE.getServer().func_71203_ab(),
                        java.util.UUID.fromString(scopeUserId));
                    if (targetPlayer != null) {
                        this.onScopeRequest(targetPlayer, "SELF", "");
                    }
                } catch (IllegalArgumentException ignored) {}
            } else {
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(sender);
                WaypointGroupImpl group = record.getGroups().get(guid);
                if (group != null) {
                    EventBus.post(new WaypointGroupEvent(group, WaypointGroupEvent.Context.DELETED, deleteWaypoints));
                }
                record.removeGroup(guid);
                if (deleteWaypoints) {
                    new ArrayList<>(record.getWaypoints().entrySet()).stream()
                        .filter(e -> guid.equals(e.getValue().getGroupId()))
                        .forEach(e -> record.removeWaypoint(e.getKey()));
                }
                // A SELF group deletion is saved, but no scope refresh is sent; only the success
                // reply below reaches the client.
                data.saveRecord(record);
            }
            // The success reply carries the deleted group GUID and is sent for all three scopes,
            // after any refresh.
            Journeymap.getInstance().getDispatcher().sendCrudIdSuccess(sender,
                WaypointCrudActionType.DELETE_GROUP, scopeType, guid);
        } catch (Exception e) {
            Journeymap.getLogger().error("Waypoint CRUD DELETE_GROUP failed for {} scope={}: {}",
                sender.func_70005_c_(), scopeType, e.getMessage(), e);
            Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                WaypointCrudActionType.DELETE_GROUP, scopeType, e.getMessage());
        }
    }

    // ========== TRANSFER_WAYPOINT ==========

    private void handleTransferWaypoint(EntityPlayerMP sender, String scopeType, String scopeUserId,
                                        WaypointCrudAction.TransferWaypoint t) {
        try {
            String waypointGuid = t.guid();
            String targetGroupGuid = t.targetGroupGuid();
            if ("GLOBAL".equals(scopeType)) {
                requireAdmin(sender);
                GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
                // An unknown waypoint GUID is not an error. Nothing changes, success is still
                // reported, and the distribute step finds no stored waypoint and pushes nothing.
                WaypointImpl wp = global.getWaypoints().get(waypointGuid);
                if (wp != null) {
                    // The lock check uses the groups of the same scope. A rejected move returns
                    // before the event, the change and the success reply.
                    if (!canTransferWaypoint(wp.getGroupId(), targetGroupGuid, global.getGroups())) {
                        sendTransferRejected(sender, scopeType);
                        return;
                    }
                    // The old group id is read for the event before setGroupId overwrites it on
                    // wp.
                    fireGlobalTransferEvent(wp, wp.getGroupId(), targetGroupGuid);
                    wp.setGroupId(targetGroupGuid);
                    global.putWaypoint(wp);
                    // A GLOBAL transfer triggers a full broadcast, and then
                    // distributeWaypointChange also pushes the moved waypoint to every online
                    // player.
                    this.broadcastGlobalScope();
                }
                Journeymap.getInstance().getDispatcher().sendCrudIdSuccess(sender,
                    WaypointCrudActionType.TRANSFER_WAYPOINT, scopeType, waypointGuid);
                distributeWaypointChange(sender, t, scopeType, scopeUserId);
            } else {
                if ("USER".equals(scopeType) && !scopeUserId.isEmpty()) {
                    requireAdmin(sender);
                }
                // SELF and unrecognised scopes use the sender's UUID string as the record key, so
                // both paths look the record up by string.
                String recordOwner = ("USER".equals(scopeType) && !scopeUserId.isEmpty())
                    ? scopeUserId : sender.func_110124_au().toString();
                PlayerWaypointData data = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = data.getRecord(recordOwner);
                WaypointImpl wp = record.getWaypoints().get(waypointGuid);
                if (wp != null) {
                    if (!canTransferWaypoint(wp.getGroupId(), targetGroupGuid, record.getGroups())) {
                        sendTransferRejected(sender, scopeType);
                        return;
                    }
                    firePlayerTransferEvent(record, wp, wp.getGroupId(), targetGroupGuid);
                    wp.setGroupId(targetGroupGuid);
                    record.putWaypoint(wp);
                }
                // The record is saved even when the waypoint was not found.
                data.saveRecord(record);
                Journeymap.getInstance().getDispatcher().sendCrudIdSuccess(sender,
                    WaypointCrudActionType.TRANSFER_WAYPOINT, scopeType, waypointGuid);
                distributeWaypointChange(sender, t, scopeType, scopeUserId);
            }
        } catch (Exception e) {
            Journeymap.getLogger().error("Waypoint CRUD TRANSFER_WAYPOINT failed for {} scope={}: {}",
                sender.func_70005_c_(), scopeType, e.getMessage(), e);
            Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                WaypointCrudActionType.TRANSFER_WAYPOINT, scopeType, e.getMessage());
        }
    }

    /**
     * Used for every case that canTransferWaypoint rejects. It is sent as a CRUD failure, so the
     * client handles it like any other failed action.
     */
    private void sendTransferRejected(EntityPlayerMP sender, String scopeType) {
        Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
            WaypointCrudActionType.TRANSFER_WAYPOINT, scopeType,
            "Cannot transfer a waypoint into or out of a locked group.");
    }

    /**
     * Returns {@code true} when a waypoint move from {@code fromGuid} to {@code toGuid}
     * is permitted: the target must be set, differ from the source, not be the "all" group,
     * and neither group may be transfer-locked.
     */
    static boolean canTransferWaypoint(String fromGuid, String toGuid, Map<String, WaypointGroupImpl> groups) {
        // Examples: g1 to g1 is false; any move into journeymap_all is false; journeymap_death to
        // g1 is false because the death group is always locked; journeymap_temp to an unlocked
        // stored group is true.
        if (toGuid == null || toGuid.equals(fromGuid)) {
            return false;
        }
        if ("journeymap_all".equals(toGuid)) {
            return false;
        }
        // Locked source groups cannot send waypoints out; locked target groups cannot receive them.
        return !isTransferLockedGroup(toGuid, groups) && !isTransferLockedGroup(fromGuid, groups);
    }

    private static boolean isTransferLockedGroup(String guid, Map<String, WaypointGroupImpl> groups) {
        // journeymap_temp is checked first, so it is never treated as locked, even if a stored
        // group with that id has its locked flag set. An id with no stored group counts as
        // unlocked.
        if ("journeymap_temp".equals(guid)) {
            return false;
        }
        // Death group is always transfer-locked.
        if ("journeymap_death".equals(guid)) {
            return true;
        }
        WaypointGroupImpl group = groups.get(guid);
        return group != null && group.isLocked();
    }

    // ========== Event-Bus Helpers ==========

    /**
     * Fires {@link WaypointEvent} for a save operation and returns whether the save
     * should proceed. New death-group waypoints skip the event and always proceed.
     */
    private boolean fireWaypointSaveEvent(WaypointImpl wp, boolean isNew) {
        // Example: a new waypoint in journeymap_death returns true without posting anything, while
        // an edit to an existing death waypoint posts an UPDATE event that listeners can cancel.
        // The result is true unless a listener cancelled.
        boolean isDeath = "journeymap_death".equals(wp.getGroupId());
        if (isNew && isDeath) {
            return true;
        }
        WaypointEvent event = new WaypointEvent(wp,
            isNew ? WaypointEvent.Context.CREATE : WaypointEvent.Context.UPDATE,
            resolveDimension(wp), CommonEvent.Side.Server);
        EventBus.post(event);
        return !event.isCancelled();
    }

    /**
     * Posts nothing when the target group is not among the global groups; a missing source group
     * is passed as null. Nothing is returned, and the caller makes the move after this call.
     */
    private static void fireGlobalTransferEvent(WaypointImpl wp, String fromGroupId, String toGroupId) {
        GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
        WaypointGroupImpl fromGroup = global.getGroups().get(fromGroupId);
        WaypointGroupImpl toGroup = global.getGroups().get(toGroupId);
        if (toGroup == null) return;
        EventBus.post(new WaypointGroupTransferEvent(fromGroup, toGroup, wp));
    }

    /**
     * Same as the global variant, but both groups are looked up in the player's record.
     */
    private static void firePlayerTransferEvent(ServerWaypointPlayerRecord record, WaypointImpl wp,
                                                String fromGroupId, String toGroupId) {
        WaypointGroupImpl fromGroup = record.getGroups().get(fromGroupId);
        WaypointGroupImpl toGroup = record.getGroups().get(toGroupId);
        if (toGroup == null) return;
        EventBus.post(new WaypointGroupTransferEvent(fromGroup, toGroup, wp));
    }

    /**
     * Dimensions are stored as strings, and anything that does not parse as an int falls back to
     * 0. Examples: '-1' gives -1, null gives 0, and a non-numeric name gives 0.
     */
    private static int resolveDimension(WaypointImpl wp) {
        String primary = wp.getPrimaryDimension();
        if (primary == null) return 0;
        try { return Integer.parseInt(primary); } catch (NumberFormatException e) { return 0; }
    }

    // ========== Permission Check ==========

    /** Throws {@link SecurityException} when {@code player} lacks server admin permission. */
    private void requireAdmin(EntityPlayerMP player) {
        // Throws instead of returning, so callers need no branch. The exception aborts the handler
        // before any mutation, and its message becomes the text of the CRUD failure reply.
        // USER-scope handlers use the same check.
        if (!PermissionsManager.getInstance().canServerAdmin(player)) {
            throw new SecurityException("Player does not have admin permission for global scope");
        }
    }

    // ========== Global Waypoint Visibility ==========

    /**
     * Handles a {@link GlobalWaypointVisibilityPacket} from a player.
     * Updates the per-player disabled sets and re-sends the global scope.
     *
     * <p><strong>Trust model:</strong> A player's own disable/enable of a global
     * waypoint is trusted unconditionally. Cross-user toggles VIA
     * {@code targetUserId} are admin-only and gated by
     * {@link PermissionsManager#canServerAdmin}.</p>
     */
    public void onGlobalWaypointVisibility(EntityPlayerMP sender, GlobalWaypointVisibilityPacket packet) {
        try {
            String id = packet.getId();
            boolean isGroup = packet.isGroup();
            boolean disabled = packet.isDisabled();
            String targetUserId = packet.getTargetUserId();

            // Validate the id is a known global waypoint or group
            GlobalWaypointData global = GlobalWaypointData.getGlobalWaypointData();
            // The id is checked against current global data first, so an id for a missing item is
            // ignored with a warning before any permission check or write.
            boolean exists = isGroup
                ? global.getGroups().containsKey(id)
                : global.getWaypoints().containsKey(id);
            if (!exists) {
                Journeymap.getLogger().warn("onGlobalWaypointVisibility: unknown {} ID '{}' from player {}; ignoring",
                    isGroup ? "group" : "waypoint", id, sender.func_70005_c_());
                return;
            }

            UUID targetUuid;
            // A null or empty target means the sender toggles their own view, which needs no
            // permission. A non-empty target needs admin permission and must parse as a UUID;
            // otherwise nothing changes.
            if (targetUserId != null && !targetUserId.isEmpty()) {
                // Admin-only: allow toggling visibility on behalf of another player.
                if (!PermissionsManager.getInstance().canServerAdmin(sender)) {
                    Journeymap.getLogger().warn(
                        "onGlobalWaypointVisibility: rejected cross-user toggle from non-admin {} (target='{}')",
                        sender.func_70005_c_(), targetUserId);
                    return;
                }
                try {
                    targetUuid = UUID.fromString(targetUserId);
                } catch (IllegalArgumentException e) {
                    Journeymap.getLogger().warn("onGlobalWaypointVisibility: invalid targetUserId '{}' from {}",
                        targetUserId, sender.func_70005_c_());
                    return;
                }
            } else {
                targetUuid = sender.func_110124_au();
            }

            PlayerData data = PlayerData.getPlayerData();
            PlayerDTO dto = data.getPlayer(targetUuid);
            // disabled true adds the id to the matching disabled set and false removes it. Group
            // and waypoint ids live in separate sets, matching the two overlay loops in
            // sendGlobalScopeToPlayer.
            if (isGroup) {
                if (disabled) dto.addDisabledGlobalGroupId(id);
                else dto.removeDisabledGlobalGroupId(id);
            } else {
                if (disabled) dto.addDisabledGlobalWaypointId(id);
                else dto.removeDisabledGlobalWaypointId(id);
            }
            data.func_76185_a();

            // Re-send the global scope to the target player with the updated visibility filter
            EntityPlayerMP targetPlayer = ServerPlayerHelper.getPlayerByUUID(
                Services.COMMON_SERVICE.getServer().func_71203_ab(), targetUuid);
            // The target, if online, gets a filtered push from their own perspective, whatever
            // scope they have active.
            if (targetPlayer != null) {
                this.sendGlobalScopeToPlayer(targetPlayer);
            }

            // If the admin toggled the visibility for another player, refresh the admin's
            // view from that player's perspective.
            if (!targetUuid.equals(sender.func_110124_au())) {
                // When an admin toggled another player, the admin's view is refreshed from the
                // target's perspective. This matches what the admin receives after a USER scope
                // request.
                this.sendGlobalScopeToPlayer(sender, targetUuid);
            }
        } catch (Exception e) {
            // Failures are logged without a stack trace, and no reply goes to the sender.
            Journeymap.getLogger().error("Error handling GlobalWaypointVisibility from {}: {}",
                sender.func_70005_c_(), e.getMessage());
        }
    }

    // ========== Share Targets Response ==========

    /**
     * Handles a share targets request by building a list of all
     * registered players (excluding the sender) with their canShare status.
     */
    public void onShareTargetsRequest(EntityPlayerMP sender) {
        try {
            List<WaypointShareTargetsResponsePacket.PlayerEntry> entries = new ArrayList<>();
            ServerConfigurationManager playerList = Services.COMMON_SERVICE.getServer().func_71203_ab();
            String senderUuid = sender.func_110124_au().toString();

            for (PlayerDTO dto : PlayerData.getPlayerData().getAllPlayers()) {
                // DTO uuids are compared as strings with the sender's UUID string.
                if (dto.getUuid().equals(senderUuid)) continue; // skip self
                String name = PermissionsManager.resolvePlayerName(dto.getUuid(), playerList);
                // canShare uses the same two tests that processShareForTargets applies on
                // delivery: the target accepts shares and has not blocked the sender.
                boolean canShare = dto.isAcceptShares() && !dto.getBlockedSenders().contains(senderUuid);
                entries.add(new WaypointShareTargetsResponsePacket.PlayerEntry(dto.getUuid(), name, canShare));
            }

            Journeymap.getInstance().getDispatcher().sendWaypointShareTargets(sender, entries);
        } catch (Throwable t) {
            // Any failure, including an Error, is only logged, and the client gets no response.
            Journeymap.getLogger().error("Error handling WaypointShareTargetsRequest: {}", t.getMessage());
        }
    }

    // ========== Waypoint Share Submit ==========

    /**
     * Handles a {@link WaypointShareOperation.Submit} packet. Resolves targets (explicit UUIDs
     * or all known users) and processes each waypoint NBT in the packet.
     *
     * <p><strong>Trust model:</strong> Any registered player may initiate a waypoint
     * share. The sender identity is taken directly from the authenticated
     * {@link EntityPlayerMP}; it is never read from the packet payload.</p>
     */
    public void onShareSubmit(EntityPlayerMP sender, WaypointShareOperation.Submit op) {
        try {
            String senderUuid = sender.func_110124_au().toString();
            String senderName = sender.func_70005_c_();

            List<UUID> targets;
            // allKnownUsers expands to every PlayerData entry except the sender. Explicit targets
            // are parsed as given; one malformed UUID throws, and the catch turns that into a
            // failure reply for the whole submission.
            if (op.allKnownUsers()) {
                targets = PlayerData.getPlayerData().getAllPlayers().stream()
                    .map(dto -> UUID.fromString(dto.getUuid()))
                    .filter(uuid -> !uuid.toString().equals(senderUuid))
                    .collect(Collectors.toList());
            } else {
                targets = op.targetUuids().stream()
                    .map(UUID::fromString)
                    .collect(Collectors.toList());
            }

            // Process each waypoint once; accumulate union of reachable recipients for notifications.
            // Fire a cancellable WaypointShareSubmitEvent per NBT so API listeners can intercept.
            Set<UUID> reachedAtLeastOnce = new HashSet<>();
            List<NBTTagCompound> nbts = op.waypointNbts();
            for (NBTTagCompound waypointNbt : nbts) {
                Waypoint decoded = decodeWaypoint(waypointNbt);
                if (decoded == null) continue;
                // Each NBT gets its own copy of the target list, so a listener that edits the list
                // for one waypoint does not affect the next. processShareForTargets then delivers
                // to the copy, edits included.
                List<UUID> mutableTargets = new ArrayList<>(targets);
                WaypointShareSubmitEvent event = new WaypointShareSubmitEvent(
                    UUID.fromString(senderUuid), senderName, decoded, mutableTargets);
                EventBus.post(event);
                if (event.isCancelled()) continue;
                // Recipients are unioned across waypoints so each is notified once. Example:
                // sharing two waypoints with A and B, where B has blocked the sender, sends one
                // notification, to A only.
                reachedAtLeastOnce.addAll(processShareForTargets(senderUuid, senderName, waypointNbt, mutableTargets));
            }
            // Only include the waypoint payload for single-waypoint shares.
            NBTTagCompound singleOrNullNbt = nbts.size() == 1 ? nbts.get(0) : null;

            // Single notification + push per reachable recipient (regardless of how many waypoints were shared)
            for (UUID targetUuid : reachedAtLeastOnce) {
                EntityPlayerMP targetPlayer = ServerPlayerHelper.getPlayerByUUID(
                    Services.COMMON_SERVICE.getServer().func_71203_ab(), targetUuid);
                if (targetPlayer == null) continue;
                PlayerDTO recipientDto = PlayerData.getPlayerData().getNullable(targetUuid);
                // The recipient receives the sender's name only when chat notifications are on,
                // and an empty name otherwise. Offline recipients keep their pending entries but
                // get no notification.
                String notifName = (recipientDto != null && recipientDto.isChatNotificationsEnabled()) ? senderName : "";
                Journeymap.getInstance().getDispatcher().sendWaypointNotification(targetPlayer, notifName, singleOrNullNbt);
                // Re-sending the recipient's PENDING scope also sets their active scope to
                // PENDING, so later global broadcasts reach them filtered.
                this.onScopeRequest(targetPlayer, "PENDING", targetUuid.toString());
            }
        } catch (Throwable t) {
            Journeymap.getLogger().error("Error handling WaypointShareOperation.Submit: {}", t.getMessage());
            // The failure reaches the sender as a SAVE_WAYPOINT failure in SELF scope, with the
            // error message appended.
            Journeymap.getInstance().getDispatcher().sendCrudFailure(sender,
                WaypointCrudActionType.SAVE_WAYPOINT, "SELF", "Failed to share waypoint: " + t.getMessage());
        }
    }

    /**
     * Processes a share submission for a list of already-resolved targets.
     * Shared by both share submit paths.
     */
    private Set<UUID> processShareForTargets(String senderUuid, String senderName, NBTTagCompound waypointNbt, List<UUID> targets) {
        // The NBT is decoded again here even though callers already decoded it for the event. A
        // null GUID is rejected too, because the GUID is the pending-map key.
        WaypointImpl waypoint = decodeWaypoint(waypointNbt);
        if (waypoint == null || waypoint.getGuid() == null) {
            Journeymap.getLogger().warn("processShareForTargets: could not decode waypoint NBT from {}", senderUuid);
            return Collections.emptySet();
        }
        PlayerWaypointData waypointData = PlayerWaypointData.getPlayerWaypointData();
        Set<UUID> reached = new HashSet<>();
        for (UUID targetUuid : targets) {
            // A target is skipped when it has no PlayerData entry, has shares turned off or has
            // blocked the sender; only the remaining targets are returned as reached.
            PlayerDTO recipientDto = PlayerData.getPlayerData().getNullable(targetUuid);
            if (recipientDto == null) continue;
            if (!recipientDto.isAcceptShares()) continue;
            if (recipientDto.getBlockedSenders().contains(senderUuid)) continue;

            PendingWaypointDTO pendingDto = new PendingWaypointDTO(
                waypoint, senderUuid, senderName, PendingWaypointDTO.Visibility.VISIBLE);
            ServerWaypointPlayerRecord record = waypointData.getRecord(targetUuid.toString());
            // Pending entries are keyed by waypoint GUID, so sharing the same waypoint again
            // replaces the earlier pending entry, whoever sent it. Each target's record is saved
            // separately.
            record.putPendingWaypoint(waypoint.getGuid(), pendingDto);
            waypointData.saveRecord(record);
            reached.add(targetUuid);
        }
        return reached;
    }

    /**
     * Variant taking an already-resolved sender, a single waypoint NBT and the target list.
     */
    public void onShareSubmit(String senderUuid, String senderName, NBTTagCompound waypointNbt, List<UUID> targets) {
        // Follows the same event, store and notify steps as the packet variant for one waypoint.
        // The differences: the notification always carries the waypoint NBT, and exceptions are
        // not caught here.
        Waypoint decoded = decodeWaypoint(waypointNbt);
        if (decoded == null) return; // cannot fire event without a valid waypoint
        List<UUID> mutableTargets = new ArrayList<>(targets);
        WaypointShareSubmitEvent event = new WaypointShareSubmitEvent(
            UUID.fromString(senderUuid), senderName, decoded, mutableTargets);
        EventBus.post(event);
        if (event.isCancelled()) return;
        Set<UUID> reached = processShareForTargets(senderUuid, senderName, waypointNbt, mutableTargets);
        for (UUID targetUuid : reached) {
            EntityPlayerMP targetPlayer = ServerPlayerHelper.getPlayerByUUID(
                Services.COMMON_SERVICE.getServer().func_71203_ab(), targetUuid);
            if (targetPlayer == null) continue;
            PlayerDTO recipientDto = PlayerData.getPlayerData().getNullable(targetUuid);
            String notifName = (recipientDto != null && recipientDto.isChatNotificationsEnabled()) ? senderName : "";
            Journeymap.getInstance().getDispatcher().sendWaypointNotification(targetPlayer, notifName, waypointNbt);
            this.onScopeRequest(targetPlayer, "PENDING", targetUuid.toString());
        }
    }

    // ========== Pending Action ==========

    /**
     * Handles accept/decline of the sender's pending shared waypoints with the given IDs,
     * then re-sends the sender's SELF and PENDING scopes.
     */
    public void onPendingAction(EntityPlayerMP sender, List<String> waypointGuids, boolean accept) {
        try {
            PlayerWaypointData waypointData = PlayerWaypointData.getPlayerWaypointData();
            // The record is looked up by the sender's UUID string, so only the sender's own
            // pending entries can be acted on.
            ServerWaypointPlayerRecord record = waypointData.getRecord(sender.func_110124_au().toString());

            for (String guid : waypointGuids) {
                PendingWaypointDTO pending = record.getPendingWaypoints().get(guid);
                // GUIDs that are not pending are skipped, and a cancelled event leaves its entry
                // pending for a later attempt.
                if (pending == null) continue;

                // Fire cancellable API event before applying the accept/decline action.
                WaypointPendingActionEvent event = new WaypointPendingActionEvent(
                    sender.func_110124_au(), pending.waypoint(),
                    accept ? WaypointPendingActionEvent.Action.ACCEPT : WaypointPendingActionEvent.Action.DECLINE);
                EventBus.post(event);
                if (event.isCancelled()) continue;

                if (accept) {
                    WaypointImpl wp = pending.waypoint();
                    // Map the sender's group onto one the recipient knows.
                    wp.setGroupId(resolveRecipientGroup(record, wp.getGroupId()));
                    // Declining skips this block, so only the removal below runs.
                    record.putWaypoint(wp);
                }
                record.removePendingWaypoint(guid);
            }

            // saveRecord runs once for the whole list, even when no entry changed.
            waypointData.saveRecord(record);

            // Re-send self and pending scopes
            this.onScopeRequest(sender, "SELF", "");
            // SELF was sent first, which also pushes the global scope; PENDING comes second, so
            // the sender's active scope ends as PENDING.
            this.onScopeRequest(sender, "PENDING", sender.func_110124_au().toString());
        } catch (Throwable t) {
            Journeymap.getLogger().error("Error handling WaypointPendingAction: {}", t.getMessage());
        }
    }

    // ========== Block User ==========

    /**
     * Handles blocking or un-blocking a user. When blocking, the sender's side clears
     * any pending waypoints from that user. Un-blocking only removes the UUID from the blocked
     * set — it does NOT restore any previously-discarded pending waypoints.
     */
    public void onBlockUser(EntityPlayerMP sender, String targetUuid, boolean block) {
        try {
            PlayerData playerData = PlayerData.getPlayerData();
            PlayerDTO dto = playerData.getPlayer(sender);

            if (block) {
                // targetUuid is stored as given, without UUID parsing. Pending entries are matched
                // by plain string equality with fromPlayerUuid, the string form that
                // processShareForTargets records.
                dto.addBlockedSender(targetUuid);

                // Clear pending waypoints from the blocked user
                PlayerWaypointData waypointData = PlayerWaypointData.getPlayerWaypointData();
                ServerWaypointPlayerRecord record = waypointData.getRecord(sender);
                // The entries are copied before streaming, so removePendingWaypoint can change the
                // pending map while the stream is still running.
                new ArrayList<>(record.getPendingWaypoints().entrySet()).stream()
                    .filter(e -> targetUuid.equals(e.getValue().fromPlayerUuid()))
                    .forEach(e -> record.removePendingWaypoint(e.getKey()));
                waypointData.saveRecord(record);
            } else {
                dto.removeBlockedSender(targetUuid);
            }

            // PlayerData is flagged in both branches, but the waypoint record is saved only when
            // blocking.
            playerData.func_76185_a();

            // Re-send pending scope
            this.onScopeRequest(sender, new WaypointScopeRequestPacket("PENDING", sender.func_110124_au().toString()));
        } catch (Exception e) {
            Journeymap.getLogger().error("Error handling block user request from {}: {}",
                sender.func_70005_c_(), e.getMessage());
        }
    }

    // ========== Settings Request ==========

    /**
     * Handles a settings request packet. Returns current PlayerDTO data.
     * Blocked sender UUIDs are converted to display names for client display.
     */
    public void onSettingsRequest(EntityPlayerMP sender) {
        try {
            PlayerData playerData = PlayerData.getPlayerData();
            PlayerDTO dto = playerData.getPlayer(sender);

            List<WaypointSettingsResponsePacket.BlockedEntry> blocked = new ArrayList<>();
            for (String uuid : dto.getBlockedSenders()) {
                // Each stored blocked id must parse as a UUID; a bad one aborts the whole response
                // and leaves only a log line. A blocked player without a PlayerData entry is
                // listed by the raw UUID string.
                PlayerDTO blockedDto = playerData.getNullable(UUID.fromString(uuid));
                String displayName = blockedDto != null ? blockedDto.getDisplayName() : uuid;
                blocked.add(new WaypointSettingsResponsePacket.BlockedEntry(uuid, displayName));
            }

            WaypointSettingsResponsePacket response = new WaypointSettingsResponsePacket(
                dto.isAcceptShares(),
                dto.isChatNotificationsEnabled(),
                blocked);
            Journeymap.getInstance().getDispatcher().sendWaypointSettingsResponse(sender, response);
        } catch (Exception e) {
            Journeymap.getLogger().error("Error handling settings request from {}: {}",
                sender.func_70005_c_(), e.getMessage());
        }
    }

    // ========== Settings Update ==========

    /**
     * Handles a settings update packet. Updates PlayerDTO and marks the player data dirty.
     * Responds with a fresh settings response.
     */
    public void onSettingsUpdate(EntityPlayerMP sender, WaypointSettingsUpdatePacket packet) {
        try {
            PlayerData playerData = PlayerData.getPlayerData();
            PlayerDTO dto = playerData.getPlayer(sender);

            // Only these two flags come from the packet; an update never touches the blocked list.
            dto.setAcceptShares(packet.isAcceptShares());
            dto.setChatNotificationsEnabled(packet.isChatNotifications());

            playerData.func_76185_a();

            // Build and send response (same as settings request)
            List<WaypointSettingsResponsePacket.BlockedEntry> blocked = new ArrayList<>();
            // Builds the reply the same way as onSettingsRequest, so the client sees the stored
            // values after the change.
            for (String uuid : dto.getBlockedSenders()) {
                PlayerDTO blockedDto = playerData.getNullable(UUID.fromString(uuid));
                String displayName = blockedDto != null ? blockedDto.getDisplayName() : uuid;
                blocked.add(new WaypointSettingsResponsePacket.BlockedEntry(uuid, displayName));
            }

            WaypointSettingsResponsePacket response = new WaypointSettingsResponsePacket(
                dto.isAcceptShares(),
                dto.isChatNotificationsEnabled(),
                blocked);
            Journeymap.getInstance().getDispatcher().sendWaypointSettingsResponse(sender, response);
        } catch (Exception e) {
            Journeymap.getLogger().error("Error handling settings update from {}: {}",
                sender.func_70005_c_(), e.getMessage());
        }
    }

    // ========== NBT ↔ WaypointImpl Helpers ==========

    private WaypointImpl decodeWaypoint(NBTTagCompound tag) {
        if (tag == null) return null;
        // Returns null for a null tag or any codec error, without logging; callers decide whether
        // to warn. decodeGroup below follows the same contract.
        DataResult<WaypointImpl> result = WaypointCodecs.V1_WAYPOINT_CODEC.parse(Jm12NbtOps.INSTANCE, tag);
        return result.result().orElse(null);
    }

    private WaypointGroupImpl decodeGroup(NBTTagCompound tag) {
        if (tag == null) return null;
        DataResult<WaypointGroupImpl> result = WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC.parse(Jm12NbtOps.INSTANCE, tag);
        return result.result().orElse(null);
    }

    private List<NBTTagCompound> encodeWaypoints(Iterable<WaypointImpl> waypoints) {
        List<NBTTagCompound> result = new ArrayList<>();
        // Entries the codec rejects are logged with their GUID and left out, so the result can be
        // shorter than the input but never holds null. encodeGroups below does the same for
        // groups.
        for (WaypointImpl wp : waypoints) {
            DataResult<NBTBase> r = WaypointCodecs.V1_WAYPOINT_CODEC.encodeStart(Jm12NbtOps.INSTANCE, wp);
            r.result().ifPresent(tag -> result.add((NBTTagCompound) tag));
            r.error().ifPresent(err -> Journeymap.getLogger().warn(
                "ServerWaypointHandler: could not encode waypoint {}: {}", wp.getGuid(), err.message()));
        }
        return result;
    }

    private List<NBTTagCompound> encodeGroups(Iterable<WaypointGroupImpl> groups) {
        List<NBTTagCompound> result = new ArrayList<>();
        for (WaypointGroupImpl group : groups) {
            DataResult<NBTBase> r = WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC.encodeStart(Jm12NbtOps.INSTANCE, group);
            r.result().ifPresent(tag -> result.add((NBTTagCompound) tag));
            r.error().ifPresent(err -> Journeymap.getLogger().warn(
                "ServerWaypointHandler: could not encode group {}: {}", group.getGuid(), err.message()));
        }
        return result;
    }

    /**
     * Returns the group ID to use on the recipient's side for an accepted shared waypoint,
     * resolved against the recipient's own groups plus the built-in default, death and temp
     * groups, with the default group as fallback.
     */
    static String resolveRecipientGroup(ServerWaypointPlayerRecord record, String groupId) {
        // Works on a copy of the record's group ids, so adding the built-in default, death and
        // temp ids leaves the record itself untouched.
        Set<String> known = new HashSet<>(record.getGroups().keySet());
        known.add("journeymap_default");
        known.add("journeymap_death");
        known.add("journeymap_temp");
        return WaypointFixer.resolveOwner(groupId, known, "journeymap_default");
    }

}
