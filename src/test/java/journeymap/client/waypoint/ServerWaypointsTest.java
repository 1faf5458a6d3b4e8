/*
 * Checks the client's remote backend against the integrated server running the mod. The server
 * side is read and written directly through PlayerWaypointData: a record filled before Player
 * joins is loaded into the client store, client saves and removals must show up in it, and pushes
 * and deletes from the server dispatcher must show up in the store. host.pump() sits between each
 * action and the check that depends on it. Two tests post FML connect and disconnect events by
 * hand: one checks that a save made while disconnected is sent after reconnecting, the other that
 * the backend turns remote when scopes arrive at login.
 */
package journeymap.client.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import host.Host;

import java.io.File;
import java.util.List;
import java.util.Map;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.client.JourneymapClient;
import journeymap.common.Journeymap;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.nbt.model.ServerWaypointPlayerRecord;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Waypoints kept by the server: the integrated server runs the mod.
 */
class ServerWaypointsTest {
    @TempDir
    static File gameDir;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    /**
     * Places the waypoint at (x, 64, 0) with the given group id, so each waypoint has its own
     * place.
     */
    private static ClientWaypointImpl waypoint(String name, int x, String groupId) {
        ClientWaypointImpl waypoint = (ClientWaypointImpl) WaypointFactory.createWaypoint("journeymap", new BlockPos(x, 64, 0), name, 0, true);
        waypoint.setGroupId(groupId);
        return waypoint;
    }

    /**
     * Server-side entity of the client player named Player, as needed by the dispatcher's send
     * methods and the record lookup.
     */
    private static EntityPlayerMP player() {
        return host.server().func_71203_ab().func_152612_a("Player");
    }

    /**
     * Player's waypoints as the server stores them, read directly to check what the client sent.
     */
    private static Map<String, WaypointImpl> serverWaypoints() {
        return PlayerWaypointData.getPlayerWaypointData().getRecord(player()).getWaypoints();
    }

    @Test
    void storeLoadsSelfFromServerSendsChangesAndTakesServerPushes() {
        // Filled on the server before Player enters, so the client has to load both waypoints at
        // join.
        ServerWaypointPlayerRecord record = PlayerWaypointData.getPlayerWaypointData().getRecord(player());
        ClientWaypointImpl stored = waypoint("Stored", 5, "journeymap_default");
        // No group with the id "gone" is created, so Orphan refers to a missing group.
        ClientWaypointImpl orphan = waypoint("Orphan", 6, "gone");
        record.putWaypoint(stored);
        record.putWaypoint(orphan);
        PlayerWaypointData.getPlayerWaypointData().saveRecord(record);
        host.input("as Player");

        assertTrue(WaypointHandler.getInstance().getBackend().isRemote());
        assertEquals("Stored", WaypointStore.getInstance().get(stored.getGuid()).getName());
        // A waypoint whose group is gone moves to the default group, and the server is told.
        assertEquals("journeymap_default", WaypointStore.getInstance().get(orphan.getGuid()).getGroupId());
        assertEquals("journeymap_default", serverWaypoints().get(orphan.getGuid()).getGroupId());

        ClientWaypointImpl home = waypoint("Home", 10, "journeymap_default");
        // Saved through the client store in SELF scope, which must send it to the server; pump
        // delivers it before the record is read.
        WaypointStore.getInstance().save(home, true, WaypointScope.self());
        host.pump();
        assertEquals("Home", serverWaypoints().get(home.getGuid()).getName());
        // Removing Stored from the client store must remove it from the server record as well.
        WaypointStore.getInstance().remove(WaypointStore.getInstance().get(stored.getGuid()), true, WaypointScope.self());
        host.pump();
        assertFalse(serverWaypoints().containsKey(stored.getGuid()));
        assertNull(WaypointStore.getInstance().get(stored.getGuid()));

        ClientWaypointImpl pushed = waypoint("Pushed", 20, "journeymap_default");
        // Encoded with the client codec into the NBT compound form that the push carries.
        NBTTagCompound tag = (NBTTagCompound) ClientWaypointImpl.CODEC.encodeStart(Jm12NbtOps.INSTANCE, pushed).getOrThrow();
        // Sent from the server dispatcher to Player as a SELF push, the path used for changes made
        // on the server side.
        Journeymap.getInstance().getDispatcher().sendWaypointPush(player(), "SELF", "", List.of(tag));
        host.pump();
        assertEquals("Pushed", WaypointStore.getInstance().get(pushed.getGuid()).getName());
        Journeymap.getInstance().getDispatcher().sendWaypointDelete(player(), "SELF", "", List.of(pushed.getGuid()));
        host.pump();
        assertNull(WaypointStore.getInstance().get(pushed.getGuid()));
    }

    @Test
    void waypointSavedBeforeTheConnectionIsReadyIsSentAfterReset() {
        ClientWaypointImpl before = waypoint("Before", 25, "journeymap_default");
        WaypointStore.getInstance().save(before, true, WaypointScope.self());
        // After the disconnect event the client store no longer holds Before.
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
        host.pump();
        assertNull(WaypointStore.getInstance().get(before.getGuid()));
        ClientWaypointImpl early = waypoint("Early", 30, "journeymap_default");
        // Saved while disconnected, Early is not in the store yet.
        WaypointStore.getInstance().save(early, true, WaypointScope.self());
        assertNull(WaypointStore.getInstance().get(early.getGuid()));

        // Only after the connect event and a pump must Early be on the server and in the store, so
        // the save made earlier was held and sent then.
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientConnectedToServerEvent(true));
        host.pump();

        assertEquals("Early", serverWaypoints().get(early.getGuid()).getName());
        assertNotNull(WaypointStore.getInstance().get(early.getGuid()));
    }

    @Test
    void remoteServerBecomesServerManagedWhenItSendsItsScopesAtLogin() {
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
        // After this connect event and before any login, the backend is expected to be local, as
        // asserted below.
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientConnectedToServerEvent(false));
        host.pump();
        assertFalse(WaypointHandler.getInstance().getBackend().isRemote());

        host.input("op Player");
        // The login event is posted for Player on the server side; the scopes it sends must switch
        // the client to the remote backend, and the op given just before must make canServerAdmin
        // true.
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player()));
        host.pump();

        assertTrue(WaypointHandler.getInstance().getBackend().isRemote());
        assertTrue(JourneymapClient.getInstance().getStateHandler().canServerAdmin());
    }
}
