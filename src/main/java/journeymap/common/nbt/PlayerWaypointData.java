/*
 * Keeps each player's waypoint groups, waypoints and pending waypoints in three maps, keyed first
 * by player uuid string and then by an inner string key, as a saved-data object reached through
 * the server's map storage. getPlayerWaypointData returns the test instance when one is set.
 * Otherwise it looks up the stored object, or creates and registers one, and runs the orphan
 * migration once per instance. Callers read a player's data as a fresh ServerWaypointPlayerRecord
 * from getRecord and write it back whole with saveRecord. func_76187_b and func_76184_a move all
 * three maps through CODEC to and from NBT.
 */
package journeymap.common.nbt;

import info.journeymap.shaded.com.mojang.serialization.Codec;
import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import journeymap.api.services.Services;
import journeymap.common.Journeymap;
import journeymap.common.codecs.MiscCodecs;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.codecs.WaypointGroupCodecs;
import journeymap.common.nbt.model.PendingWaypointDTO;
import journeymap.common.nbt.model.ServerWaypointPlayerRecord;
import journeymap.common.waypoint.WaypointFixer;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;
import net.minecraft.world.storage.MapStorage;

public class PlayerWaypointData extends WorldSavedData {

    private static final String DAT_FILE = "journeymap/player_waypoints";

    private static final Codec<Map<String, WaypointGroupImpl>> GUID_GROUP_CODEC =
            MiscCodecs.mutableMapCodec(Codec.STRING, WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC);

    private static final Codec<Map<String, WaypointImpl>> GUID_WAYPOINT_CODEC =
            MiscCodecs.mutableMapCodec(Codec.STRING, WaypointCodecs.V1_WAYPOINT_CODEC);

    private static final Codec<Map<String, Map<String, WaypointGroupImpl>>> PLAYER_GROUP_CODEC =
            MiscCodecs.mutableMapCodec(Codec.STRING, GUID_GROUP_CODEC);

    private static final Codec<Map<String, Map<String, WaypointImpl>>> PLAYER_WAYPOINT_CODEC =
            MiscCodecs.mutableMapCodec(Codec.STRING, GUID_WAYPOINT_CODEC);

    /**
     * Stores visibility as the enum constant's name and rebuilds it with valueOf. Renaming a
     * constant therefore breaks reading data written earlier, since valueOf throws
     * IllegalArgumentException on an unrecognised name.
     */
    private static final Codec<PendingWaypointDTO> PENDING_WAYPOINT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            WaypointCodecs.V1_WAYPOINT_CODEC.fieldOf("waypoint").forGetter(PendingWaypointDTO::waypoint),
            Codec.STRING.fieldOf("from_player_uuid").forGetter(PendingWaypointDTO::fromPlayerUuid),
            Codec.STRING.fieldOf("from_player_name").forGetter(PendingWaypointDTO::fromPlayerName),
            Codec.STRING.fieldOf("visibility").forGetter(dto -> dto.visibility().name())
    ).apply(instance, (wp, uuid, name, vis) -> new PendingWaypointDTO(wp, uuid, name, PendingWaypointDTO.Visibility.valueOf(vis))));

    private static final Codec<Map<String, PendingWaypointDTO>> PLAYER_PENDING_CODEC =
            MiscCodecs.mutableMapCodec(Codec.STRING, PENDING_WAYPOINT_CODEC);

    /**
     * pending_by_player is optional with an empty-map default, so data written without it still
     * loads. groups_by_player and waypoints_by_player are required.
     */
    private static final Codec<PlayerWaypointData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            PLAYER_GROUP_CODEC.fieldOf("groups_by_player").forGetter(d -> d.groupsByPlayer),
            PLAYER_WAYPOINT_CODEC.fieldOf("waypoints_by_player").forGetter(d -> d.waypointsByPlayer),
            MiscCodecs.mutableMapCodec(Codec.STRING, PLAYER_PENDING_CODEC)
                    .optionalFieldOf("pending_by_player", java.util.Collections.emptyMap())
                    .forGetter(d -> d.pendingByPlayer)
    ).apply(instance, PlayerWaypointData::fromCodec));

    private final Map<String, Map<String, WaypointGroupImpl>> groupsByPlayer;
    private final Map<String, Map<String, WaypointImpl>> waypointsByPlayer;
    private final Map<String, Map<String, PendingWaypointDTO>> pendingByPlayer;

    private boolean orphansMigrated = false;

    public PlayerWaypointData() {
        this(new HashMap<>(), new HashMap<>(), new HashMap<>());
    }

    private PlayerWaypointData(Map<String, Map<String, WaypointGroupImpl>> groups,
                               Map<String, Map<String, WaypointImpl>> waypoints,
                               Map<String, Map<String, PendingWaypointDTO>> pending) {
        super(DAT_FILE);
        this.groupsByPlayer = groups;
        this.waypointsByPlayer = waypoints;
        this.pendingByPlayer = pending;
    }

    private static PlayerWaypointData fromCodec(Map<String, Map<String, WaypointGroupImpl>> groups,
                                                 Map<String, Map<String, WaypointImpl>> waypoints,
                                                 Map<String, Map<String, PendingWaypointDTO>> pending) {
        // Copies the outer maps into HashMaps, which also turns the immutable emptyMap default for
        // absent pending data into a map the instance can change.
        return new PlayerWaypointData(new HashMap<>(groups), new HashMap<>(waypoints), new HashMap<>(pending));
    }

    public PlayerWaypointData(String mapName) {
        this(new HashMap<>(), new HashMap<>(), new HashMap<>());
    }

    /** Test hook: when non-null, getPlayerWaypointData() returns this instead of reading from server. */
    static PlayerWaypointData testInstance = null;
    public static void setTestInstance(PlayerWaypointData instance) { testInstance = instance; }

    public static PlayerWaypointData getPlayerWaypointData() {
        if (testInstance != null) return testInstance;
        MapStorage storage = Services.COMMON_SERVICE.getServer().func_71218_a(0).field_72988_C;
        // A null lookup means nothing is stored under DAT_FILE yet, so an empty instance is
        // created and registered under that key.
        PlayerWaypointData data = (PlayerWaypointData) storage.func_75742_a(PlayerWaypointData.class, DAT_FILE);
        if (data == null) {
            data = new PlayerWaypointData();
            storage.func_75745_a(DAT_FILE, data);
        }
        data.migrateOrphanWaypointsOnce();
        return data;
    }

    public void func_76187_b(NBTTagCompound compound) {
        // If encoding fails, an empty compound is used and nothing is written. Otherwise each
        // top-level field of the result is copied into the supplied compound.
        NBTBase encoded = CODEC.encodeStart(Jm12NbtOps.INSTANCE, this).result().orElseGet(NBTTagCompound::new);
        if (encoded instanceof NBTTagCompound) {
            NBTTagCompound ct = (NBTTagCompound) encoded;
            Set<String> keys = ct.func_150296_c();
            for (String key : keys) {
                compound.func_74782_a(key, ct.func_74781_a(key));
            }
        }
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        PlayerWaypointData loaded = CODEC.parse(Jm12NbtOps.INSTANCE, nbt)
                .resultOrPartial(error -> Journeymap.getLogger().error("Failed to fully load {}: {}", DAT_FILE, error))
                .orElse(null);
        // A parse with no result, not even a partial one, keeps the current per-player maps as they
        // are.
        if (loaded != null) {
            // The final maps are cleared and refilled in place rather than replaced. Only the
            // outer maps are copied, so the inner maps are shared with the decoded instance.
            groupsByPlayer.clear();
            groupsByPlayer.putAll(loaded.groupsByPlayer);
            waypointsByPlayer.clear();
            waypointsByPlayer.putAll(loaded.waypointsByPlayer);
            pendingByPlayer.clear();
            pendingByPlayer.putAll(loaded.pendingByPlayer);
        }
    }

    /**
     * Builds a new record on every call from the stored inner maps. An unknown uuid yields a
     * record holding only its id. Pending entries pass both their key and their value to
     * putPendingWaypoint.
     */
    public ServerWaypointPlayerRecord getRecord(String playerUuid) {
        ServerWaypointPlayerRecord record = new ServerWaypointPlayerRecord(playerUuid);
        groupsByPlayer.getOrDefault(playerUuid, java.util.Collections.emptyMap()).values().forEach(record::putGroup);
        waypointsByPlayer.getOrDefault(playerUuid, java.util.Collections.emptyMap()).values().forEach(record::putWaypoint);
        pendingByPlayer.getOrDefault(playerUuid, java.util.Collections.emptyMap())
                .forEach(record::putPendingWaypoint);
        return record;
    }

    /**
     * Uses the string form of the func_110124_au() result as the key, and it must match the ids
     * that records are saved under for the lookup to find anything.
     */
    public ServerWaypointPlayerRecord getRecord(EntityPlayerMP player) {
        return getRecord(player.func_110124_au().toString());
    }

    /**
     * Unions the keys of all three maps into a new set. A player with only pending waypoints, or
     * with the empty maps saveRecord can leave, is still listed.
     */
    public Set<String> getAllPlayerUuids() {
        Set<String> uuids = new HashSet<>();
        uuids.addAll(groupsByPlayer.keySet());
        uuids.addAll(waypointsByPlayer.keySet());
        uuids.addAll(pendingByPlayer.keySet());
        return uuids;
    }

    /**
     * Replaces, rather than merges, all three of the player's inner maps with HashMap copies of
     * the record's maps. The maps are copied but the objects in them are not, and an empty record
     * still leaves empty maps under its id.
     */
    public void saveRecord(ServerWaypointPlayerRecord record) {
        groupsByPlayer.put(record.getPlayerId(), new HashMap<>(record.getGroups()));
        waypointsByPlayer.put(record.getPlayerId(), new HashMap<>(record.getWaypoints()));
        pendingByPlayer.put(record.getPlayerId(), new HashMap<>(record.getPendingWaypoints()));
        func_76185_a();
    }

    public void migrateOrphanWaypointsOnce() {
        if (orphansMigrated) return;
        // orphansMigrated is not encoded, so each newly loaded instance migrates again. Setting it
        // first means a failed migration is not retried on this instance.
        orphansMigrated = true;
        migrateOrphanWaypoints();
    }

    public int migrateOrphanWaypoints() {
        int fixed = 0;
        for (Map.Entry<String, Map<String, WaypointImpl>> entry : waypointsByPlayer.entrySet()) {
            // Known group ids are per player: that player's group keys plus three built-in ids.
            // Only players present in waypointsByPlayer are visited, so a player with groups but
            // no waypoints is skipped.
            Set<String> known = new HashSet<>(groupsByPlayer.getOrDefault(entry.getKey(), java.util.Collections.emptyMap()).keySet());
            known.add("journeymap_default");
            known.add("journeymap_death");
            known.add("journeymap_temp");
            for (WaypointImpl wp : entry.getValue().values()) {
                // A waypoint's group id is replaced in place when resolveOwner returns a different
                // id. For example, three reassigned waypoints across two players return 3, with
                // one func_76185_a call at the end.
                String resolved = WaypointFixer.resolveOwner(wp.getGroupId(), known, "journeymap_default");
                if (!resolved.equals(wp.getGroupId())) {
                    wp.setGroupId(resolved);
                    fixed++;
                }
            }
        }
        if (fixed > 0) func_76185_a();
        return fixed;
    }
}
