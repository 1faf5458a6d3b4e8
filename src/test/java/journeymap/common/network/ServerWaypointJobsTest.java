/*
 * Exercises the server's waypoint jobs end to end. The client dispatcher or the client's backend
 * sends a request over the real transport, host.pump() lets it reach the server and the reply come
 * back, and the test then checks both the server's data (PlayerWaypointData, PlayerData,
 * GlobalWaypointData) and the client caches (WaypointScopeSnapshotCache,
 * WaypointShareTargetsCache, WaypointAvailableScopesCache). All tests share one host and world and
 * enter as their own players, so their server records do not overlap. The static counter x gives
 * each waypoint its own place. One test stops the server, damages its saved files, and starts it
 * again.
 */
package journeymap.common.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import host.Host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.client.JourneymapClient;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.WaypointAvailableScopesCache;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.client.waypoint.WaypointScopeSnapshotCache;
import journeymap.client.waypoint.WaypointShareTargetsCache;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.nbt.GlobalWaypointData;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.nbt.PlayerData;
import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.nbt.model.PendingWaypointDTO;
import journeymap.common.nbt.model.PlayerDTO;
import journeymap.common.nbt.model.ServerWaypointPlayerRecord;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;
import journeymap.common.network.dispatch.ClientNetworkDispatcher;
import journeymap.common.network.handler.ClientPacketHandler;
import journeymap.common.network.packets.WaypointCrudRequestPacket;
import journeymap.common.network.packets.WaypointShareTargetsResponsePacket.PlayerEntry;
import journeymap.common.network.packets.crud.WaypointCrudAction;
import journeymap.common.util.PlayerRadarManager;
import journeymap.common.waypoint.WaypointBackend;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeDescriptor;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's waypoint jobs, each started from the client's dispatcher (directly or through the
 * client's server backend) over the real transport; checked in the server's data and in what
 * reached the client. Each test uses its own players.
 */
class ServerWaypointJobsTest {
    private static final WaypointScope SELF = WaypointScope.self();
    private static final WaypointScope GLOBAL = WaypointScope.global();
    /**
     * Default global group id, used as a waypoint group and as the target of a group-level
     * visibility change.
     */
    private static final String GLOBAL_GROUP = "journeymap_global_default";

    @TempDir
    static File gameDir;
    static Host host;
    /**
     * Starts at 0 and is advanced by one on each waypoint() call across all tests; for example,
     * the first waypoint is at x 0 and the next at x 1.
     */
    static int x;

    @BeforeAll
    static void boot() throws Exception {
        host = new Host(gameDir);
        // Owner is the first client player; each test then switches to its own players.
        host.start("Owner");
    }

    /**
     * Profile id from Host, used both for server records and for scope arguments.
     */
    private static UUID id(String name) {
        return Host.profile(name).getId();
    }

    private static ClientNetworkDispatcher client() {
        return JourneymapClient.getInstance().getDispatcher();
    }

    private static WaypointBackend backend() {
        return WaypointHandler.getInstance().getBackend();
    }

    /**
     * Looked up by id string, so it works for a player who is offline or not the client player.
     */
    private static ServerWaypointPlayerRecord record(String name) {
        return PlayerWaypointData.getPlayerWaypointData().getRecord(id(name).toString());
    }

    /**
     * Per-player settings kept by PlayerData, looked up by profile id.
     */
    private static PlayerDTO settings(String name) {
        return PlayerData.getPlayerData().getNullable(id(name));
    }

    private static GlobalWaypointData global() {
        return GlobalWaypointData.getGlobalWaypointData();
    }

    /**
     * What the client holds for a scope, as last loaded or pushed from the server.
     */
    private static Map<String, WaypointImpl> cached(WaypointScope scope) {
        return WaypointScopeSnapshotCache.get(scope).waypoints();
    }

    /** Each at its own place, as the client store takes a new waypoint at a taken place as a duplicate. */
    private static ClientWaypointImpl waypoint(String name, String groupId) {
        ClientWaypointImpl wp = (ClientWaypointImpl) WaypointFactory.createWaypoint("journeymap", new BlockPos(x++, 64, 2), name, 0, true);
        wp.setGroupId(groupId);
        return wp;
    }

    /**
     * The NBT form that CRUD requests and share submits carry.
     */
    private static NBTTagCompound nbt(WaypointImpl wp) {
        return (NBTTagCompound) WaypointCodecs.V1_WAYPOINT_CODEC.encodeStart(Jm12NbtOps.INSTANCE, wp).getOrThrow();
    }

    @Test
    void loadsEachScopeIntoTheClientCache() {
        // Bea is online while Ann, an op, is the client player, so Ann may load Bea's USER scope.
        host.input("join Bea");
        host.input("op Ann");
        host.input("as Ann");
        WaypointImpl own = waypoint("Own", "journeymap_default");
        WaypointImpl beas = waypoint("Bea's", "journeymap_default");
        WaypointImpl shared = waypoint("Shared", "journeymap_default");
        WaypointImpl global = waypoint("Global", GLOBAL_GROUP);
        // The records are filled directly on the server, so only the load path goes through
        // packets.
        ServerWaypointPlayerRecord ann = record("Ann");
        ann.putWaypoint(own);
        // Pending entry from Bea, marked VISIBLE, under the shared waypoint's guid.
        ann.putPendingWaypoint(shared.getGuid(), new PendingWaypointDTO(shared, id("Bea").toString(), "Bea", PendingWaypointDTO.Visibility.VISIBLE));
        PlayerWaypointData.getPlayerWaypointData().saveRecord(ann);
        ServerWaypointPlayerRecord bea = record("Bea");
        bea.putWaypoint(beas);
        PlayerWaypointData.getPlayerWaypointData().saveRecord(bea);
        global().putWaypoint(global);

        // Four load requests are sent and then answered together by the single pump below.
        for (WaypointScope scope : List.of(SELF, GLOBAL, WaypointScope.user(id("Bea")), WaypointScope.pending(id("Ann")))) {
            backend().loadScope(scope);
        }
        host.pump();

        assertTrue(cached(SELF).containsKey(own.getGuid()));
        assertTrue(cached(GLOBAL).containsKey(global.getGuid()));
        // The USER and pending scopes must each hold only their one waypoint, none of Ann's own.
        assertEquals(List.of(beas.getGuid()), List.copyOf(cached(WaypointScope.user(id("Bea"))).keySet()));
        assertEquals(List.of(shared.getGuid()), List.copyOf(cached(WaypointScope.pending(id("Ann"))).keySet()));
    }

    @Test
    void changesWaypointsAndGroupsInOwnAndGlobalScopes() {
        host.input("op Cid");
        host.input("as Cid");
        ClientWaypointImpl one = waypoint("One", "journeymap_default");
        ClientWaypointImpl two = waypoint("Two", "journeymap_default");
        ClientWaypointImpl three = waypoint("Three", "journeymap_default");
        // Covers a single save, a batch save, and a delete of Two, which was saved in the batch.
        backend().saveWaypoint(SELF, one, true);
        backend().saveWaypoints(SELF, List.of(two, three));
        backend().deleteWaypoint(SELF, two.getGuid());
        host.pump();
        // Both key sets are sorted because map order is not fixed; the server keeps One and Three.
        assertEquals(List.of(one.getGuid(), three.getGuid()).stream().sorted().toList(),
                record("Cid").getWaypoints().keySet().stream().sorted().toList());
        // After the replies, the client's SELF cache matches the server record key for key.
        assertEquals(record("Cid").getWaypoints().keySet(), cached(SELF).keySet());

        // GLOBAL: a new group, a waypoint moved into it, the group deleted sparing its waypoints
        // (they go back to the default global group), then deleted again with its waypoints.
        WaypointGroupImpl mine = new WaypointGroupImpl("journeymap", "Mine");
        ClientWaypointImpl gate = waypoint("Gate", GLOBAL_GROUP);
        backend().saveGroup(GLOBAL, mine, true);
        // Gate is saved in the default global group first, so the transfer below has something to
        // move.
        backend().saveWaypoint(GLOBAL, gate, true);
        backend().transferWaypoint(GLOBAL, gate.getGuid(), mine.getGuid());
        host.pump();
        assertEquals(mine.getGuid(), global().getWaypoints().get(gate.getGuid()).getGroupId());
        // The client cache holds the new group id too, so the server's reply carried the move.
        assertEquals(mine.getGuid(), cached(GLOBAL).get(gate.getGuid()).getGroupId());
        backend().deleteGroup(GLOBAL, mine.getGuid(), false);
        host.pump();
        assertFalse(global().getGroups().containsKey(mine.getGuid()));
        // Checked in the client cache: Gate's return to the default group reached the client.
        assertEquals(GLOBAL_GROUP, cached(GLOBAL).get(gate.getGuid()).getGroupId());

        // Three requests go out before one pump, so they must be handled in the order sent for
        // Gate to be in mine when mine is deleted.
        backend().saveGroup(GLOBAL, mine, true);
        backend().transferWaypoint(GLOBAL, gate.getGuid(), mine.getGuid());
        backend().deleteGroup(GLOBAL, mine.getGuid(), true);
        host.pump();
        assertFalse(global().getWaypoints().containsKey(gate.getGuid()));
        assertFalse(cached(GLOBAL).containsKey(gate.getGuid()));
    }

    /** A change made by another online admin reaches this client's GLOBAL view as a push, then a delete. */
    @Test
    void otherPlayersWhoSeeTheScopeGetThePushAndTheDelete() {
        // Ola is an op and online as a second player; Quin, the client player, is not made op
        // here.
        host.input("op Ola");
        host.input("join Ola");
        host.input("as Quin");
        EntityPlayerMP ola = host.server().func_71203_ab().func_152612_a("Ola");
        WaypointImpl camp = waypoint("Camp", GLOBAL_GROUP);
        // Handled on the server as if Ola's client had sent it, so anything Quin's client receives
        // comes from the server telling other players.
        WaypointCrudRequestPacket.handle(new PacketContext<>(ola, new WaypointCrudRequestPacket(
                new WaypointCrudAction.SaveWaypoint(nbt(camp)), "GLOBAL", ""), Side.SERVER));
        host.pump();
        assertTrue(cached(GLOBAL).containsKey(camp.getGuid()));
        WaypointCrudRequestPacket.handle(new PacketContext<>(ola, new WaypointCrudRequestPacket(
                new WaypointCrudAction.DeleteWaypoint(camp.getGuid()), "GLOBAL", ""), Side.SERVER));
        host.pump();
        assertFalse(cached(GLOBAL).containsKey(camp.getGuid()));
    }

    @Test
    void hidesAndShowsGlobalWaypointsForOneselfAndForAnotherPlayer() {
        // Put straight into the global data before Eve enters, so Eve's GLOBAL cache holds Tower.
        WaypointImpl tower = waypoint("Tower", GLOBAL_GROUP);
        global().putWaypoint(tower);
        host.input("as Eve");
        // The second argument is false here and true in the group call below, the third hides on
        // true and shows on false, and the last names the target player only in the admin's call.
        client().sendGlobalWaypointVisibility(tower.getGuid(), false, true, "");
        host.pump();
        // Hiding is stored in Eve's PlayerData and shows as a disabled waypoint in her GLOBAL
        // cache.
        assertTrue(settings("Eve").getDisabledGlobalWaypointIds().contains(tower.getGuid()));
        assertFalse(cached(GLOBAL).get(tower.getGuid()).getSettings().isEnabled());
        client().sendGlobalWaypointVisibility(tower.getGuid(), false, false, "");
        host.pump();
        assertFalse(settings("Eve").getDisabledGlobalWaypointIds().contains(tower.getGuid()));
        assertTrue(cached(GLOBAL).get(tower.getGuid()).getSettings().isEnabled());

        // An admin hides the global group for Eve and is shown the global scope as Eve sees it.
        host.input("op Dan");
        host.input("as Dan");
        client().sendGlobalWaypointVisibility(GLOBAL_GROUP, true, true, id("Eve").toString());
        host.pump();
        assertTrue(settings("Eve").getDisabledGlobalGroupIds().contains(GLOBAL_GROUP));
        // Checked in Dan's cache, which now holds the global scope as Eve sees it.
        assertFalse(WaypointScopeSnapshotCache.get(GLOBAL).groups().get(GLOBAL_GROUP).isEnabled());
    }

    @Test
    void sharesWaypointsWithPlayersWhoAcceptThem() {
        // Hal turns shares off; Ivy blocks Fin.
        host.input("as Hal");
        // The first flag turns share acceptance off; the second is the chat-notification flag that
        // the restart test sets to false.
        client().sendWaypointSettingsUpdate(false, true);
        host.pump();
        assertFalse(settings("Hal").isAcceptShares());
        // The reply is also kept on the client as the last settings response.
        assertFalse(ClientPacketHandler.getLastSettingsResponse().isAcceptShares());
        host.input("as Ivy");
        // true blocks Fin; the settings request after it brings back the blocked list, whose first
        // entry must be Fin.
        client().sendWaypointBlockUser(id("Fin").toString(), true);
        client().sendWaypointSettingsRequest();
        host.pump();
        assertEquals(id("Fin").toString(), ClientPacketHandler.getLastSettingsResponse().getBlockedUsers().get(0).uuid());

        // Gil, Hal and Ivy come online so that they are listed as share targets for Fin.
        host.input("join Gil");
        host.input("join Hal");
        host.input("join Ivy");
        host.input("as Fin");
        client().sendWaypointShareTargetsRequest();
        host.pump();
        Map<String, Boolean> canShare = new java.util.HashMap<>();
        // Collected by display name, so the check does not depend on the order of entries.
        for (PlayerEntry entry : WaypointShareTargetsCache.get()) {
            canShare.put(entry.displayName(), entry.canShare());
        }
        // Only Gil can receive: Hal refuses shares and Ivy blocks Fin.
        assertEquals(List.of(true, false, false), List.of(canShare.get("Gil"), canShare.get("Hal"), canShare.get("Ivy")));
        WaypointImpl keep = waypoint("Keep", "journeymap_default");
        WaypointImpl drop = waypoint("Drop", "journeymap_default");
        // Both waypoints are offered to all three players; the server filters the recipients, so
        // Gil gets 2 entries and the others none.
        client().sendWaypointShareSubmit(List.of(nbt(keep), nbt(drop)),
                List.of(id("Gil").toString(), id("Hal").toString(), id("Ivy").toString()), false);
        host.pump();
        assertEquals(2, record("Gil").getPendingWaypoints().size());
        assertTrue(record("Hal").getPendingWaypoints().isEmpty());
        assertTrue(record("Ivy").getPendingWaypoints().isEmpty());

        // Gil's pending rows name the sender.
        host.input("as Gil");
        // Gil loads his own pending scope to read the sender that the server recorded.
        backend().loadScope(WaypointScope.pending(id("Gil")));
        host.pump();
        assertEquals("Fin", cached(WaypointScope.pending(id("Gil"))).get(keep.getGuid()).getPendingFrom());

        host.input("as Ivy");
        // false removes the block, and Ivy's stored blocked senders become empty.
        client().sendWaypointBlockUser(id("Fin").toString(), false);
        host.pump();
        assertTrue(settings("Ivy").getBlockedSenders().isEmpty());
    }

    @Test
    void loginSendsScopesAndLogoutTellsOthersToDropThePlayer() {
        host.input("join Lou");
        host.input("op Kim");
        host.input("as Kim");
        // Kim's settings exist on the server once Kim has entered.
        assertNotNull(settings("Kim"));
        // Each descriptor becomes type:name:isAdmin, e.g. SELF:My Waypoints:false; as an op, Kim
        // gets GLOBAL and Lou's USER scope as admin scopes.
        List<String> scopes = WaypointAvailableScopesCache.get().stream()
                .map(d -> d.scope().type() + ":" + d.displayName() + ":" + d.isAdmin()).toList();
        // containsAll allows other scopes, such as those of players from earlier tests.
        assertTrue(scopes.containsAll(List.of("SELF:My Waypoints:false", "GLOBAL:Global Waypoints:true", "USER:Lou:true")), scopes.toString());

        host.input("tick");
        // Lou must be in Kim's radar before the logout, so the later absence is caused by it.
        assertTrue(PlayerRadarManager.getInstance().getPlayers().containsKey(id("Lou")));
        EntityPlayerMP lou = host.server().func_71203_ab().func_152612_a("Lou");
        // Lou's entity is removed on the server and the logout event is posted by hand; Kim's
        // radar must then drop Lou.
        host.server().func_71203_ab().field_72404_b.remove(lou);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(lou));
        host.pump();
        assertFalse(PlayerRadarManager.getInstance().getPlayers().containsKey(id("Lou")));
    }

    /** GLOBAL and another player's USER scope are for admins: others get an empty scope or a failure. */
    @Test
    void refusesGlobalAndUserScopesToNonAdmins() {
        WaypointImpl beacon = waypoint("Beacon", GLOBAL_GROUP);
        global().putWaypoint(beacon);
        host.input("join Ned");
        host.input("as Max");
        // A non-admin still gets GLOBAL into the cache at entry; only the explicit load and the
        // USER save below are refused.
        assertTrue(cached(GLOBAL).containsKey(beacon.getGuid()));
        backend().loadScope(GLOBAL);
        backend().saveWaypoint(WaypointScope.user(id("Ned")), waypoint("Sneaky", "journeymap_default"), true);
        host.pump();
        // The refused load leaves an empty GLOBAL snapshot, and Ned's record gets nothing.
        assertTrue(cached(GLOBAL).isEmpty());
        assertTrue(record("Ned").getWaypoints().isEmpty());

        // The failure reply makes the client reload the scope it shows, dropping its own copy.
        ClientWaypointImpl forged = waypoint("Forged", GLOBAL_GROUP);
        // Dirty and saved into the active GLOBAL scope, Forged is in the client store at once,
        // before the server answers.
        forged.setDirty(true);
        WaypointStore.getInstance().setActiveScope(GLOBAL);
        WaypointStore.getInstance().save(forged, true, GLOBAL);
        assertNotNull(WaypointStore.getInstance().get(forged.getGuid()));
        host.pump();
        assertFalse(global().getWaypoints().containsKey(forged.getGuid()));
        assertNull(WaypointStore.getInstance().get(forged.getGuid()));
        // Puts SELF back as the active scope, because the store is shared with the other tests.
        WaypointStore.getInstance().setActiveScope(SELF);
    }

    /** Adds an entry no codec can read to the saved file's compound at the path. */
    private static void addUnreadableEntry(String file, String... path) throws IOException {
        // The server's saved data file in the world folder "World".
        File dat = new File(gameDir, "saves/World/data/journeymap/" + file);
        NBTTagCompound root;
        try (InputStream in = new FileInputStream(dat)) {
            root = CompressedStreamTools.func_74796_a(in);
        }
        // Entries sit under the root's "data" compound, and the path keys walk down from there.
        NBTTagCompound compound = root.func_74775_l("data");
        for (String key : path) {
            compound = compound.func_74775_l(key);
        }
        compound.func_74782_a("unreadable", new NBTTagCompound());
        // Written back compressed over the same file while the server is stopped, so the next
        // start reads it.
        try (OutputStream out = new FileOutputStream(dat)) {
            CompressedStreamTools.func_74799_a(root, out);
        }
    }

    /** One unreadable saved entry costs only that entry. */
    @Test
    void keepsTheDataInTheWorldFolderAcrossARestart() throws IOException {
        host.input("op Pat");
        host.input("as Pat");
        ClientWaypointImpl home = waypoint("Home", "journeymap_default");
        ClientWaypointImpl spawn = waypoint("Spawn", GLOBAL_GROUP);
        backend().saveWaypoint(SELF, home, true);
        backend().saveWaypoint(GLOBAL, spawn, true);
        // Accept shares on and chat notifications off, so the restart can show that a non-default
        // setting was kept.
        client().sendWaypointSettingsUpdate(true, false);
        host.pump();

        host.stopServer();
        // Checked after the stop: the player waypoint file must be on disk by then.
        assertTrue(new File(gameDir, "saves/World/data/journeymap/player_waypoints.dat").isFile());
        // One bad entry goes into the global waypoints map and one into Pat's own waypoint map,
        // next to the real entries.
        addUnreadableEntry("global_waypoints.dat", "waypoints");
        addUnreadableEntry("player_waypoints.dat", "waypoints_by_player", id("Pat").toString());
        host.startServer();
        // Despite the bad entries, Home, Spawn and the chat setting all come back.
        assertTrue(record("Pat").getWaypoints().containsKey(home.getGuid()));
        assertTrue(global().getWaypoints().containsKey(spawn.getGuid()));
        assertFalse(settings("Pat").isChatNotificationsEnabled());
        host.input("as Pat");
        // Pat's client gets Home again when entering after the restart.
        assertTrue(cached(SELF).containsKey(home.getGuid()));
    }
}
