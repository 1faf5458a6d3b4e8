package journeymap.client.waypoint;

import info.journeymap.shaded.com.mojang.serialization.DataResult;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import journeymap.client.io.FileHandler;
import journeymap.common.Journeymap;
import journeymap.common.codecs.WaypointGroupCodecs;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.nbt.waypoint.WaypointDAO;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The local waypoint file of the current world: {@code WaypointData.dat} in the world's waypoint
 * folder, uncompressed NBT with the groups and waypoints keyed by guid (the same layout the
 * exporter writes). Read when the DAO is made; written by {@link #save}. Waypoints decode to
 * {@link ClientWaypointImpl}.
 */
public class ClientWaypointDAO extends WaypointDAO {
    public static final String FILE_NAME = "WaypointData.dat";
    public static final String BACKUP_FILE_NAME = "WaypointData.dat.bak";

    public ClientWaypointDAO() {
        // The file is read once, here. Later changes to the file are not seen, and a DAO made
        // while no world is loaded starts empty.
        this.data = read();
    }

    /** The file in the current world's waypoint folder, or null while no world is loaded. */
    private static File getFile() {
        File dir = FileHandler.getWaypointDir();
        return dir == null ? null : new File(dir, FILE_NAME);
    }

    private static NBTTagCompound read() {
        File file = getFile();
        if (file == null || !file.isFile()) {
            // A missing file, or no world, reads the same as a new world: an empty compound.
            return new NBTTagCompound();
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return CompressedStreamTools.func_74794_a(in);
        } catch (IOException e) {
            // An unreadable file is logged and read as empty.
            Journeymap.getLogger().error("Could not read waypoints from {}: {}", file, e.toString());
            return new NBTTagCompound();
        }
    }

    @Override
    public Map<String, WaypointGroupImpl> decodeGroups(NBTTagCompound tag) {
        Map<String, WaypointGroupImpl> groups = new LinkedHashMap<>();
        // Entries are stored under the decoded group's own guid, not the file key. If two entries
        // decode to the same guid, the later one replaces the earlier; the LinkedHashMap keeps
        // file order.
        for (String guid : tag.func_150296_c()) {
            DataResult<WaypointGroupImpl> result = WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC.parse(Jm12NbtOps.INSTANCE, tag.func_74781_a(guid));
            result.result().ifPresent(group -> groups.put(group.getGuid(), group));
            // A group that fails to decode is skipped, and the others still load.
            result.error().ifPresent(err -> Journeymap.getLogger().warn("Could not read waypoint group {}: {}", guid, err.message()));
        }
        return groups;
    }

    @Override
    public NBTTagCompound encodeGroups(Collection<WaypointGroupImpl> waypointGroups) {
        NBTTagCompound tag = new NBTTagCompound();
        for (WaypointGroupImpl group : waypointGroups) {
            DataResult<NBTBase> result = WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC.encodeStart(Jm12NbtOps.INSTANCE, group);
            // Each group is keyed by its guid, so decodeGroups reads back the same keys.
            result.result().ifPresent(encoded -> tag.func_74782_a(group.getGuid(), encoded));
            result.error().ifPresent(err -> Journeymap.getLogger().warn("Could not write waypoint group {}: {}", group.getGuid(), err.message()));
        }
        return tag;
    }

    @Override
    public Map<String, WaypointImpl> decodeWaypoints(NBTTagCompound tag) {
        Map<String, WaypointImpl> waypoints = new LinkedHashMap<>();
        for (String guid : tag.func_150296_c()) {
            WaypointImpl waypoint = decodeWaypoint(tag.func_74781_a(guid));
            // A null here means decoding failed and was already logged; that entry is dropped.
            if (waypoint != null) {
                waypoints.put(waypoint.getGuid(), waypoint);
            }
        }
        return waypoints;
    }

    @Override
    public NBTTagCompound encodeWaypoints(Collection<WaypointImpl> waypoints) {
        NBTTagCompound tag = new NBTTagCompound();
        for (WaypointImpl waypoint : waypoints) {
            NBTBase encoded = encodeWaypoint(waypoint);
            if (encoded != null) {
                tag.func_74782_a(waypoint.getGuid(), encoded);
            }
        }
        return tag;
    }

    /**
     * Writes the file when anything changed since the last write, or always when forced. Nothing
     * is written while no world is loaded.
     */
    @Override
    public void save(boolean force) {
        // An unforced save with nothing changed does nothing.
        if (!force && !isDirty()) {
            return;
        }
        File file = getFile();
        // With no world loaded nothing is written and the dirty flag stays set, so a later save
        // tries again.
        if (file == null) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            CompressedStreamTools.func_74800_a(data, out);
            // The dirty flag is cleared only after a successful write; a failed write leaves it
            // set.
            setDirty(false);
        } catch (IOException e) {
            Journeymap.getLogger().error("Could not write waypoints to {}: {}", file, e.toString());
        }
    }

    @Override
    public Map<String, WaypointGroupImpl> getGroups() {
        // Groups are decoded afresh on each call, and a missing section reads as empty.
        return decodeGroups(data.func_74775_l(GROUPS));
    }

    @Override
    public Map<String, WaypointImpl> getWaypoints() {
        return decodeWaypoints(data.func_74775_l(WAYPOINTS));
    }

    /** The decoded waypoint, or null (logged) when the tag does not hold one. */
    @Override
    public WaypointImpl decodeWaypoint(NBTBase tag) {
        DataResult<WaypointImpl> result = ClientWaypointImpl.CODEC.parse(Jm12NbtOps.INSTANCE, tag);
        result.error().ifPresent(err -> Journeymap.getLogger().warn("Could not read waypoint: {}", err.message()));
        return result.result().orElse(null);
    }

    /** The encoded waypoint, or null (logged) when it cannot be encoded. */
    @Override
    public NBTBase encodeWaypoint(WaypointImpl waypoint) {
        DataResult<NBTBase> result = ClientWaypointImpl.CODEC.encodeStart(Jm12NbtOps.INSTANCE, waypoint);
        result.error().ifPresent(err -> Journeymap.getLogger().warn("Could not write waypoint {}: {}", waypoint.getGuid(), err.message()));
        return result.result().orElse(null);
    }

    /** A deep copy made by encoding and decoding; null when either step fails. */
    @Override
    public WaypointImpl copyWaypoint(WaypointImpl waypoint) {
        NBTBase encoded = encodeWaypoint(waypoint);
        // The copy comes from ClientWaypointImpl's codec, so it is a ClientWaypointImpl.
        return encoded == null ? null : decodeWaypoint(encoded);
    }

    /**
     * Renames the file to {@value #BACKUP_FILE_NAME}, replacing an older backup, and empties this
     * DAO, so data already sent to the server is not read again.
     */
    public void moveToBackup() {
        File file = getFile();
        if (file != null && file.isFile()) {
            File backup = new File(file.getParentFile(), BACKUP_FILE_NAME);
            // The old backup is removed first, because File.renameTo can fail when the target
            // already exists on some platforms.
            backup.delete();
            if (file.renameTo(backup)) {
                Journeymap.getLogger().info("Moved local waypoints to {}", backup);
            } else {
                Journeymap.getLogger().error("Could not move {} to {}", file, backup);
            }
        }
        // The in-memory data is emptied even when the rename failed.
        data = new NBTTagCompound();
        // With the dirty flag cleared, an unforced save right after this writes nothing.
        setDirty(false);
    }
}
