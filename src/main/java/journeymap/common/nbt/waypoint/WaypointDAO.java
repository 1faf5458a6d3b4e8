/*
 * Base for storing waypoints and waypoint groups inside one NBT compound, each in a sub-compound
 * keyed by the object's guid. The add and delete methods work directly on the protected data
 * compound, which a subclass must assign before any of them is called. Each of them sets the dirty
 * flag first, so callers can tell through isDirty that there are unsaved changes. Decoding, bulk
 * encoding, reading, copying and saving are left to subclasses.
 */
package journeymap.common.nbt.waypoint;

import info.journeymap.shaded.com.mojang.serialization.DataResult;

import java.util.Collection;
import java.util.Map;

import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.codecs.WaypointGroupCodecs;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;

import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

public abstract class WaypointDAO {

    protected static final String GROUPS = "groups";

    protected static final String WAYPOINTS = "waypoints";

    protected NBTTagCompound data;
    private boolean dirty = false;

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public abstract Map<String, WaypointGroupImpl> decodeGroups(NBTTagCompound tag);

    public abstract NBTTagCompound encodeGroups(Collection<WaypointGroupImpl> waypointGroups);

    public abstract Map<String, WaypointImpl> decodeWaypoints(NBTTagCompound tag);

    public abstract NBTTagCompound encodeWaypoints(Collection<WaypointImpl> waypoints);

    public abstract void save(boolean force);

    public void deleteGroup(WaypointGroup waypointGroup) {
        setDirty(true);
        // Keys on the group's guid, the same key that addGroup stores the encoded group under.
        data.func_74775_l(GROUPS).func_82580_o(waypointGroup.getGuid());
    }

    public void deleteWaypoint(WaypointImpl waypoint) {
        setDirty(true);
        data.func_74775_l(WAYPOINTS).func_82580_o(waypoint.getGuid());
    }

    public void addGroup(WaypointGroup group) {
        setDirty(true);
        if (!data.func_74764_b(GROUPS)) {
            // Runs only when the groups key is absent and puts an empty compound under it, so the
            // lookup below has a compound to write into.
            data.func_74782_a(GROUPS, new NBTTagCompound());
        }
        // The cast throws ClassCastException for any WaypointGroup that is not a
        // WaypointGroupImpl. If encoding fails, the result is empty and nothing is stored, but the
        // DAO stays marked dirty.
        final DataResult<NBTBase> result = WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC.encodeStart(Jm12NbtOps.INSTANCE, (WaypointGroupImpl) group);
        if (result.result().isPresent()) {
            data.func_74775_l(GROUPS).func_74782_a(group.getGuid(), result.result().get());
        }
    }

    public void addWaypoint(WaypointImpl waypoint) {
        setDirty(true);
        if (!data.func_74764_b(WAYPOINTS)) {
            data.func_74782_a(WAYPOINTS, new NBTTagCompound());
        }
        // Same pattern as addGroup but with the waypoint codec: a failed encode writes nothing and
        // still leaves the dirty flag set.
        final DataResult<NBTBase> result = WaypointCodecs.V1_WAYPOINT_CODEC.encodeStart(Jm12NbtOps.INSTANCE, waypoint);
        if (result.result().isPresent()) {
            data.func_74775_l(WAYPOINTS).func_74782_a(waypoint.getGuid(), result.result().get());
        }
    }

    public abstract Map<String, WaypointGroupImpl> getGroups();

    public abstract Map<String, WaypointImpl> getWaypoints();

    public abstract WaypointImpl decodeWaypoint(NBTBase tag);

    public abstract NBTBase encodeWaypoint(WaypointImpl waypoint);

    public abstract WaypointImpl copyWaypoint(WaypointImpl waypoint);

}
