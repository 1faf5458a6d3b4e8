/*
 * Keeps the server-wide waypoint groups and waypoints in two maps keyed by string, as a saved-data
 * object reached through the server's map storage. getGlobalWaypointData looks the object up, or
 * creates and registers an empty one, and runs the orphan migration once per instance.
 * func_76187_b and func_76184_a move both maps through CODEC to and from NBT. Each put or remove
 * method calls func_76185_a after changing a map.
 */
package journeymap.common.nbt;

import info.journeymap.shaded.com.mojang.serialization.Codec;
import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import journeymap.api.services.Services;
import journeymap.common.Journeymap;
import journeymap.common.codecs.MiscCodecs;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.codecs.WaypointGroupCodecs;
import journeymap.common.waypoint.WaypointFixer;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;

import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;
import net.minecraft.world.storage.MapStorage;

public class GlobalWaypointData extends WorldSavedData {

    /**
     * Serves both as the name given to the super constructor and as the storage key in
     * getGlobalWaypointData, so lookup and registration use the same entry.
     */
    private static final String DAT_FILE = "journeymap/global_waypoints";

    private static final Codec<Map<String, WaypointGroupImpl>> GROUPS_CODEC =
            MiscCodecs.mutableMapCodec(Codec.STRING, WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC);

    private static final Codec<Map<String, WaypointImpl>> WAYPOINTS_CODEC =
            MiscCodecs.mutableMapCodec(Codec.STRING, WaypointCodecs.V1_WAYPOINT_CODEC);

    /**
     * Writes the maps as NBT fields named groups and waypoints, both required on read, and builds
     * the decoded result through fromCodec.
     */
    private static final Codec<GlobalWaypointData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            GROUPS_CODEC.fieldOf("groups").forGetter(d -> d.groups),
            WAYPOINTS_CODEC.fieldOf("waypoints").forGetter(d -> d.waypoints)
    ).apply(instance, GlobalWaypointData::fromCodec));

    private final Map<String, WaypointGroupImpl> groups;
    private final Map<String, WaypointImpl> waypoints;

    private boolean orphansMigrated = false;

    public GlobalWaypointData() {
        this(new HashMap<>(), new HashMap<>());
    }

    private GlobalWaypointData(Map<String, WaypointGroupImpl> groups, Map<String, WaypointImpl> waypoints) {
        super(DAT_FILE);
        this.groups = groups;
        this.waypoints = waypoints;
    }

    public GlobalWaypointData(String mapName) {
        this(new HashMap<>(), new HashMap<>());
    }

    /**
     * Copies the decoded maps into new HashMaps so the instance owns mutable maps it can clear and
     * refill, whatever map type the codec returns.
     */
    private static GlobalWaypointData fromCodec(Map<String, WaypointGroupImpl> groups, Map<String, WaypointImpl> waypoints) {
        return new GlobalWaypointData(new HashMap<>(groups), new HashMap<>(waypoints));
    }

    public static GlobalWaypointData getGlobalWaypointData() {
        MapStorage storage = Services.COMMON_SERVICE.getServer().func_71218_a(0).field_72988_C;
        // The lookup is by class and DAT_FILE. A null result means no entry yet, so a fresh empty
        // instance is registered under the same key before use.
        GlobalWaypointData data = (GlobalWaypointData) storage.func_75742_a(GlobalWaypointData.class, DAT_FILE);
        if (data == null) {
            data = new GlobalWaypointData();
            storage.func_75745_a(DAT_FILE, data);
        }
        data.migrateOrphanWaypointsOnce();
        return data;
    }

    public void func_76187_b(NBTTagCompound compound) {
        // If encoding fails, an empty compound is used and nothing is written. Otherwise each
        // top-level field of the result is copied straight into the supplied compound rather than
        // nested under a wrapper tag.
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
        // If parsing partly fails, the entries that decoded are kept and the error is reported; if
        // nothing decodes, the current maps are left untouched rather than cleared.
        GlobalWaypointData loaded = CODEC.parse(Jm12NbtOps.INSTANCE, nbt)
                .resultOrPartial(error -> Journeymap.getLogger().error("Failed to read {}: {}", DAT_FILE, error))
                .orElse(null);
        // The fields are final and may already be held by callers of getGroups and getWaypoints,
        // so they are cleared and refilled rather than replaced.
        if (loaded != null) {
            groups.clear();
            groups.putAll(loaded.groups);
            waypoints.clear();
            waypoints.putAll(loaded.waypoints);
        }
    }

    /**
     * Returns the live map, not a copy. Edits made through it skip the func_76185_a call that
     * putGroup and removeGroup make.
     */
    public Map<String, WaypointGroupImpl> getGroups() {
        return groups;
    }

    public Map<String, WaypointImpl> getWaypoints() {
        return waypoints;
    }

    public void putGroup(WaypointGroupImpl group) {
        groups.put(group.getGuid(), group);
        func_76185_a();
    }

    public void removeGroup(String guid) {
        groups.remove(guid);
        func_76185_a();
    }

    public void putWaypoint(WaypointImpl waypoint) {
        waypoints.put(waypoint.getGuid(), waypoint);
        func_76185_a();
    }

    public void removeWaypoint(String guid) {
        waypoints.remove(guid);
        func_76185_a();
    }

    public void migrateOrphanWaypointsOnce() {
        if (orphansMigrated) return;
        // The flag is not encoded, so each newly loaded instance migrates once. Setting it first
        // means a failed migration is not retried on this instance.
        orphansMigrated = true;
        migrateOrphanWaypoints();
    }

    public int migrateOrphanWaypoints() {
        Set<String> known = new HashSet<>(groups.keySet());
        known.add("journeymap_global_default");
        int fixed = 0;
        for (WaypointImpl wp : waypoints.values()) {
            String resolved = WaypointFixer.resolveOwner(wp.getGroupId(), known, "journeymap_global_default");
            // Waypoints are changed in place and counted only when the resolved id differs. For
            // example, two reassigned waypoints return 2 and lead to a single func_76185_a call.
            if (!resolved.equals(wp.getGroupId())) {
                wp.setGroupId(resolved);
                fixed++;
            }
        }
        if (fixed > 0) {
            func_76185_a();
        }
        return fixed;
    }
}
