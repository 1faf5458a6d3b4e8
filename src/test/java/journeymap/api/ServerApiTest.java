/*
 * Drives the mod's server API, server overlays and the createwaypoint command through one Host
 * started once for the whole class, then checks both the server's stored data and what the client
 * ends up holding. A test plugin found by the annotation scan records the server and client API
 * objects it is handed, and the tests call through the recorded server one. After a server-side
 * change, host.pump is called before client state is read, while the server getters are read
 * directly. Two helpers read the client side: the player's own waypoint snapshot and the polygon
 * overlays prepared for the fullscreen day map.
 */
package journeymap.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.api.client.impl.ClientAPI;
import journeymap.api.plugins.IDevOnlyPlugin;
import journeymap.api.plugins.LoadedChunkOverlayPlugin;
import journeymap.api.server.ServerAPI;
import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.api.v2.server.IServerAPI;
import journeymap.api.v2.server.IServerPlugin;
import journeymap.api.v2.server.overlay.OverlayPoints;
import journeymap.api.v2.server.overlay.OverlayPolygon;
import journeymap.api.v2.server.overlay.OverlayShapeProps;
import journeymap.api.v2.server.overlay.ServerPolygon;
import journeymap.client.render.draw.DrawPolygonStep;
import journeymap.client.waypoint.WaypointScopeSnapshotCache;
import journeymap.common.nbt.PlayerData;
import journeymap.common.nbt.PlayerWaypointData;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeSnapshot;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.ChunkProviderServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server API, server overlays, plugin discovery and the server command, driven as a plugin and
 * the player drive them, checked in the server's data and on the client the packets reach.
 */
class ServerApiTest {
    /**
     * Shared by every test and not reset between them, so what one test leaves behind is still
     * there for the next; the tests work on their own waypoint names and overlay mod ids.
     */
    private static Host host;
    /**
     * The test player's profile UUID, the key passed to the server API and, as a string, to
     * PlayerWaypointData records.
     */
    private static UUID player;

    /** Found by the annotation scan as both a server and a client plugin; records the API it got. */
    @JourneyMapPlugin(apiVersion = "2.0.0")
    public static class Plugin implements IServerPlugin, IClientPlugin {
        /**
         * Keyed by runtime class, so DevPlugin, which inherits initialize, would record under its
         * own key and never overwrite Plugin's entry.
         */
        static final Map<Class<?>, IServerAPI> SERVER = new ConcurrentHashMap<>();
        static final Map<Class<?>, IClientAPI> CLIENT = new ConcurrentHashMap<>();

        @Override
        public String getModId() {
            // The simple class name, so Plugin and DevPlugin report different mod ids.
            return getClass().getSimpleName();
        }

        @Override
        public void initialize(IServerAPI api) {
            SERVER.put(getClass(), api);
        }

        @Override
        public void initialize(IClientAPI api) {
            CLIENT.put(getClass(), api);
        }
    }

    /**
     * Inherits Plugin's recording unchanged; only the IDevOnlyPlugin marker differs, so its
     * missing entries show that the marker alone kept it out.
     */
    @JourneyMapPlugin(apiVersion = "2.0.0")
    public static class DevPlugin extends Plugin implements IDevOnlyPlugin {
    }

    @BeforeAll
    static void start() throws Exception {
        host = new Host(Files.createTempDirectory("jm-server-api").toFile());
        host.start("Player");
        host.input("op Player");
        player = Host.profile("Player").getId();
    }

    @Test
    void pluginsAreFoundAndInitialisedWithTheirSidesApi() {
        // assertSame: the plugin must be handed the singleton instances themselves.
        assertSame(ServerAPI.INSTANCE, Plugin.SERVER.get(Plugin.class));
        assertSame(ClientAPI.INSTANCE, Plugin.CLIENT.get(Plugin.class));
        assertNotNull(LoadedChunkOverlayPlugin.getInstance());
        // Dev-only plugins stay out unless -Djourneymap.devPlugins=true.
        assertFalse(Plugin.SERVER.containsKey(DevPlugin.class));
        assertFalse(Plugin.CLIENT.containsKey(DevPlugin.class));
    }

    @Test
    void playerWaypointsReachTheOnlineClientAndSharesBecomePending() {
        IServerAPI api = Plugin.SERVER.get(Plugin.class);
        Waypoint waypoint = WaypointFactory.createWaypoint("plugin", new BlockPos(1, 70, 2), "Mine", 0, true);
        // The waypoint and group are added through the API and then pumped, so the update reaches
        // the client before selfOnClient is read; the server-side getters need no pump.
        api.addPlayerWaypoint(player, waypoint);
        api.addPlayerGroup(player, new WaypointGroupImpl("plugin", "Ores", "ores"));
        host.pump();
        assertEquals("Mine", api.getWaypoint(player, waypoint.getGuid()).getName());
        assertEquals("Ores", api.getGroup(player, "ores").getName());
        assertTrue(selfOnClient().waypoints().containsKey(waypoint.getGuid()));
        assertTrue(selfOnClient().groups().containsKey("ores"));

        api.deletePlayerWaypoint(player, waypoint.getGuid());
        host.pump();
        assertNull(api.getWaypoint(player, waypoint.getGuid()));
        assertFalse(selfOnClient().waypoints().containsKey(waypoint.getGuid()));

        // The same object, already deleted from the player's list, goes into the global list;
        // assertSame shows the stored reference comes back.
        api.addGlobalWaypoint(waypoint);
        assertSame(waypoint, api.getGlobalWaypoint(waypoint.getGuid()));

        // Friend joins only here so the share has a second known player; the share lands in
        // Friend's record as pending rather than among Friend's waypoints.
        host.input("join Friend");
        UUID friend = Host.profile("Friend").getId();
        api.shareWaypoint(waypoint, player, "Player", List.of(friend), false);
        assertTrue(PlayerWaypointData.getPlayerWaypointData().getRecord(friend.toString())
                .getPendingWaypoints().containsKey(waypoint.getGuid()));
    }

    @Test
    void serverOverlaysAreShownRemovedAndClearedOnTheClient() {
        // The server-side player entity the overlay calls below are addressed to.
        EntityPlayerMP online = host.server().func_71203_ab().func_152612_a("Player");
        // The outer area has three points; the third, (32, 0, 32), is the one checked after the
        // trip to the client.
        ServerPolygon square = new ServerPolygon("square", 0, List.of(new OverlayPolygon(new OverlayPoints(List.of(
                new BlockPos(0, 0, 0).asLong(), new BlockPos(32, 0, 0).asLong(), new BlockPos(32, 0, 32).asLong())), null)),
                new OverlayShapeProps(0xFF0000, 0.5f, 0xFF0000, 1f, 1f, 10, 0, 0x4000,
                        EnumSet.of(Context.UI.Fullscreen), EnumSet.of(Context.MapType.Day), "Square", null));
        ServerAPI.INSTANCE.getOverlayApi().show(online, "overlaymod", square);
        host.pump();
        assertEquals(new BlockPos(32, 0, 32), shown("overlaymod").get(0).getOuterArea().getPoints().get(2));

        ServerAPI.INSTANCE.getOverlayApi().remove(online, "overlaymod", "square");
        host.pump();
        assertTrue(shown("overlaymod").isEmpty());

        // show and clearAll are sent with no pump between, so the client gets both in one pump and
        // clearAll, applied after show, must leave nothing.
        ServerAPI.INSTANCE.getOverlayApi().show(online, "overlaymod", square);
        ServerAPI.INSTANCE.getOverlayApi().clearAll(online, "overlaymod");
        host.pump();
        assertTrue(shown("overlaymod").isEmpty());

        // Shown and pumped again first, so the empty list after the as command comes from that
        // command and not from the earlier clearAll.
        ServerAPI.INSTANCE.getOverlayApi().show(online, "overlaymod", square);
        host.pump();
        host.input("as Player");
        assertTrue(shown("overlaymod").isEmpty());
    }

    @Test
    void opsSeeTheLoadedChunksTheirViewFlagsSelect() {
        ChunkProviderServer provider = (ChunkProviderServer) host.server().func_71218_a(0).func_72863_F();
        // Only these 3x3 chunks stay loaded, instead of the area generated around spawn.
        provider.field_73245_g.clear();
        // Nine chunks at chunk x and z 0..2, covering blocks 0..47 on each axis.
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                Chunk chunk = new Chunk(host.server().func_71218_a(0), x, z);
                chunk.field_76646_k = true;
                provider.field_73245_g.add(chunk);
            }
        }
        // The player's full-chunk flag; the following tick lets LoadedChunkOverlayPlugin build and
        // send its overlay.
        PlayerData.getPlayerData().getPlayer(player).setChunkFull(true);
        host.input("tick");

        List<PolygonOverlay> full = shown(LoadedChunkOverlayPlugin.CHUNK_OVERLAY_MOD_ID);
        // The nine adjacent chunks come back as one polygon, not nine: its corners are 0 and 3 ×
        // 16 = 48 on each axis, and Set.copyOf ignores the order and starting corner of the point
        // list.
        assertEquals(1, full.size());
        assertEquals("loaded-chunk-full", full.get(0).getOverlayGroupName());
        assertEquals(Set.of(new BlockPos(0, 0, 0), new BlockPos(48, 0, 0), new BlockPos(48, 0, 48), new BlockPos(0, 0, 48)),
                Set.copyOf(full.get(0).getOuterArea().getPoints()));
    }

    @Test
    void createWaypointCommandAddsTheSendersWaypoint() {
        // Arguments are name, x, y, z; the negative z must survive parsing.
        host.input("chat /createwaypoint Home 10 64 -20");
        assertTrue(Host.OUTPUT.contains("[chat] Created waypoint Home at 10, 64, -20"));
        // The guid is generated, so the saved waypoint is looked up by name in the player's server
        // record.
        WaypointImpl saved = PlayerWaypointData.getPlayerWaypointData().getRecord(player.toString()).getWaypoints().values()
                .stream().filter(w -> w.getName().equals("Home")).findFirst().orElseThrow();
        assertEquals(-20, saved.getZ());
        assertTrue(selfOnClient().waypoints().containsKey(saved.getGuid()));

        // "ten" is not a number, so the command prints its usage as the last output line instead
        // of creating a second Home.
        host.input("chat /createwaypoint Home ten 64 -20");
        assertEquals("[chat] Usage: /createwaypoint <name> <x> <y> <z> [dimension]", Host.OUTPUT.get(Host.OUTPUT.size() - 1));
    }

    /**
     * The client's cached snapshot of the player's own scope, which the pumped packets update.
     */
    private static WaypointScopeSnapshot selfOnClient() {
        return WaypointScopeSnapshotCache.get(WaypointScope.self());
    }

    /** The client's polygon overlays of a mod on the fullscreen day map of the overworld. */
    private static List<PolygonOverlay> shown(String modId) {
        // Every draw step is cast to DrawPolygonStep, so a prepared step of another type would
        // throw ClassCastException; the mod id filter keeps other mods' polygons, such as the
        // loaded-chunk overlay, out of the result.
        return ClientAPI.INSTANCE.getPreparedOverlayView(new UIState(Context.UI.Fullscreen, true, 0, 2, Context.MapType.Day))
                .drawSteps().stream().map(step -> ((DrawPolygonStep) step).getOverlay())
                .filter(overlay -> overlay.getModId().equals(modId)).toList();
    }
}
