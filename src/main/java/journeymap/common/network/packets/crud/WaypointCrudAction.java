/*
 * Encodes and decodes waypoint and group edit requests: six final variants each report a
 * WaypointCrudActionType and write their own payload, while the static encode and decode methods
 * frame that payload. encode writes the type's ordinal as a var-int and then calls encodePayload.
 * decode reads the ordinal, passes it through PacketBounds.validateOrdinal against the enum's
 * length, and switches to the matching variant's static decodePayload. Each decodePayload must
 * read fields in exactly the order its encodePayload writes them, because nothing else on the wire
 * separates them. Variants are immutable value holders whose equals, hashCode and toString cover
 * their fields, except that SaveWaypoints prints only its count.
 */
package journeymap.common.network.packets.crud;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import journeymap.common.network.PacketBounds;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.PacketBuffer;

/**
 * One Waypoint or Group CRUD operation, encoded as a var-int type
 * discriminator followed by a type-specific payload.
 */
public interface WaypointCrudAction {

    /** Discriminator for which CRUD verb this action carries. */
    WaypointCrudActionType type();

    /**
     * Writes only the fields after the discriminator; encode has already written the
     * discriminator, so implementations must not write it again.
     */
    void encodePayload(PacketBuffer out) throws IOException;

    /** Save or update a single Waypoint. */
    final class SaveWaypoint implements WaypointCrudAction {
        private final NBTTagCompound nbt;

        /**
         * Stores the tag reference as given, so later changes to that tag show through nbt(),
         * equals and the encoded payload.
         */
        public SaveWaypoint(NBTTagCompound nbt) {
            this.nbt = nbt;
        }

        public NBTTagCompound nbt() {
            return nbt;
        }

        @Override
        public WaypointCrudActionType type() {
            return WaypointCrudActionType.SAVE_WAYPOINT;
        }

        @Override
        public void encodePayload(PacketBuffer out) throws IOException {
            // Writes the single tag; decodePayload reads it back with PacketBounds.readNbt, so the
            // two must stay paired.
            out.func_150786_a(nbt);
        }

        /**
         * Called by decode after the discriminator has been read; it consumes exactly the payload
         * that encodePayload wrote.
         */
        static SaveWaypoint decodePayload(PacketBuffer in) throws IOException {
            return new SaveWaypoint(PacketBounds.readNbt(in));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison means two different variants never compare equal, even when
            // they hold equal data.
            if (o == null || getClass() != o.getClass()) return false;
            SaveWaypoint that = (SaveWaypoint) o;
            return Objects.equals(nbt, that.nbt);
        }

        @Override
        public int hashCode() {
            return Objects.hash(nbt);
        }

        @Override
        public String toString() {
            return "SaveWaypoint[nbt=" + nbt + "]";
        }
    }

    /** Save or update a batch of Waypoints. */
    final class SaveWaypoints implements WaypointCrudAction {
        /**
         * Upper bound on the element count passed to PacketBounds.validateSize in decodePayload;
         * encodePayload writes the list size without consulting it.
         */
        private static final int MAX = 20_000;

        private final List<NBTTagCompound> nbts;

        /**
         * Keeps the caller's list reference, so the caller must not change the list while the
         * action is in use.
         */
        public SaveWaypoints(List<NBTTagCompound> nbts) {
            this.nbts = nbts;
        }

        public List<NBTTagCompound> nbts() {
            return nbts;
        }

        @Override
        public WaypointCrudActionType type() {
            return WaypointCrudActionType.SAVE_WAYPOINTS;
        }

        @Override
        public void encodePayload(PacketBuffer out) throws IOException {
            // Layout is a var-int count followed by that many tags; an empty list writes just the
            // count 0. For example, three waypoints give count 3 and then three tags in list
            // order.
            out.func_150787_b(nbts.size());
            for (NBTTagCompound t : nbts) {
                out.func_150786_a(t);
            }
        }

        static SaveWaypoints decodePayload(PacketBuffer in) throws IOException {
            // The count read from the wire goes through PacketBounds.validateSize with MAX before
            // it is used as the ArrayList capacity and the loop bound.
            int count = PacketBounds.validateSize(in.func_150792_a(), MAX, "SaveWaypoints");
            List<NBTTagCompound> nbts = new ArrayList<>(count);
            // Tags are appended in wire order, so the decoded list keeps the sender's ordering,
            // and equals compares the lists element by element.
            for (int i = 0; i < count; i++) {
                nbts.add(PacketBounds.readNbt(in));
            }
            return new SaveWaypoints(nbts);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SaveWaypoints that = (SaveWaypoints) o;
            return Objects.equals(nbts, that.nbts);
        }

        @Override
        public int hashCode() {
            return Objects.hash(nbts);
        }

        @Override
        public String toString() {
            // Prints only the size, and 0 when nbts is null, instead of every tag.
            return "SaveWaypoints[count=" + (nbts == null ? 0 : nbts.size()) + "]";
        }
    }

    /** Delete a single Waypoint by its GUID. */
    final class DeleteWaypoint implements WaypointCrudAction {
        private final String guid;

        public DeleteWaypoint(String guid) {
            this.guid = guid;
        }

        public String guid() {
            return guid;
        }

        @Override
        public WaypointCrudActionType type() {
            return WaypointCrudActionType.DELETE_WAYPOINT;
        }

        @Override
        public void encodePayload(PacketBuffer out) throws IOException {
            // The payload is only the GUID string; decodePayload reads it back with the
            // Short.MAX_VALUE argument that every string read in this codec uses.
            out.func_150785_a(guid);
        }

        static DeleteWaypoint decodePayload(PacketBuffer in) throws IOException {
            return new DeleteWaypoint(in.func_150789_c(Short.MAX_VALUE));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DeleteWaypoint that = (DeleteWaypoint) o;
            return Objects.equals(guid, that.guid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(guid);
        }

        @Override
        public String toString() {
            return "DeleteWaypoint[guid=" + guid + "]";
        }
    }

    /** Save or update a Group. */
    final class SaveGroup implements WaypointCrudAction {
        private final NBTTagCompound nbt;

        public SaveGroup(NBTTagCompound nbt) {
            this.nbt = nbt;
        }

        public NBTTagCompound nbt() {
            return nbt;
        }

        @Override
        public WaypointCrudActionType type() {
            return WaypointCrudActionType.SAVE_GROUP;
        }

        @Override
        public void encodePayload(PacketBuffer out) throws IOException {
            out.func_150786_a(nbt);
        }

        static SaveGroup decodePayload(PacketBuffer in) throws IOException {
            return new SaveGroup(PacketBounds.readNbt(in));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SaveGroup that = (SaveGroup) o;
            return Objects.equals(nbt, that.nbt);
        }

        @Override
        public int hashCode() {
            return Objects.hash(nbt);
        }

        @Override
        public String toString() {
            return "SaveGroup[nbt=" + nbt + "]";
        }
    }

    /**
     * Delete a Group by GUID; {@code deleteWaypoints} says whether the
     * group's waypoints go with it.
     */
    final class DeleteGroup implements WaypointCrudAction {
        private final String guid;
        private final boolean deleteWaypoints;

        public DeleteGroup(String guid, boolean deleteWaypoints) {
            this.guid = guid;
            this.deleteWaypoints = deleteWaypoints;
        }

        public String guid() {
            return guid;
        }

        public boolean deleteWaypoints() {
            return deleteWaypoints;
        }

        @Override
        public WaypointCrudActionType type() {
            return WaypointCrudActionType.DELETE_GROUP;
        }

        @Override
        public void encodePayload(PacketBuffer out) throws IOException {
            // The string comes first and the boolean second; decodePayload reads them in this same
            // order, and swapping either side would misread the payload.
            out.func_150785_a(guid);
            out.writeBoolean(deleteWaypoints);
        }

        static DeleteGroup decodePayload(PacketBuffer in) throws IOException {
            String guid = in.func_150789_c(Short.MAX_VALUE);
            boolean deleteWaypoints = in.readBoolean();
            return new DeleteGroup(guid, deleteWaypoints);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DeleteGroup that = (DeleteGroup) o;
            // deleteWaypoints takes part in equality, so deleting the same group with and without
            // its waypoints are distinct actions.
            return deleteWaypoints == that.deleteWaypoints && Objects.equals(guid, that.guid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(guid, deleteWaypoints);
        }

        @Override
        public String toString() {
            return "DeleteGroup[guid=" + guid + ", deleteWaypoints=" + deleteWaypoints + "]";
        }
    }

    /** Move a single Waypoint into a target group. */
    final class TransferWaypoint implements WaypointCrudAction {
        private final String guid;
        private final String targetGroupGuid;

        public TransferWaypoint(String guid, String targetGroupGuid) {
            this.guid = guid;
            this.targetGroupGuid = targetGroupGuid;
        }

        public String guid() {
            return guid;
        }

        public String targetGroupGuid() {
            return targetGroupGuid;
        }

        @Override
        public WaypointCrudActionType type() {
            return WaypointCrudActionType.TRANSFER_WAYPOINT;
        }

        @Override
        public void encodePayload(PacketBuffer out) throws IOException {
            // The source waypoint GUID comes before the target group GUID. Both are plain strings,
            // so an order mismatch with decodePayload would swap them silently rather than fail.
            out.func_150785_a(guid);
            out.func_150785_a(targetGroupGuid);
        }

        static TransferWaypoint decodePayload(PacketBuffer in) throws IOException {
            String guid = in.func_150789_c(Short.MAX_VALUE);
            String targetGroupGuid = in.func_150789_c(Short.MAX_VALUE);
            return new TransferWaypoint(guid, targetGroupGuid);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TransferWaypoint that = (TransferWaypoint) o;
            return Objects.equals(guid, that.guid) && Objects.equals(targetGroupGuid, that.targetGroupGuid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(guid, targetGroupGuid);
        }

        @Override
        public String toString() {
            return "TransferWaypoint[guid=" + guid + ", targetGroupGuid=" + targetGroupGuid + "]";
        }
    }

    /**
     * Codec entry point: write the action type discriminator followed by the
     * type-specific payload.
     */
    static void encode(WaypointCrudAction action, PacketBuffer out) throws IOException {
        // Uses the enum ordinal as the discriminator, so reordering or inserting
        // WaypointCrudActionType constants changes the wire format for both sides.
        out.func_150787_b(action.type().ordinal());
        action.encodePayload(out);
    }

    /**
     * Codec entry point: read the type discriminator and dispatch to the
     * matching variant decoder.
     */
    static WaypointCrudAction decode(PacketBuffer in) throws IOException {
        WaypointCrudActionType[] values = WaypointCrudActionType.values();
        // The raw var-int is passed to validateOrdinal with values.length before indexing, and the
        // array access uses the index it returns.
        int idx = PacketBounds.validateOrdinal(in.func_150792_a(), values.length, "WaypointCrudActionType");
        WaypointCrudActionType t = values[idx];
        switch (t) {
            case SAVE_WAYPOINT:
                return SaveWaypoint.decodePayload(in);
            case SAVE_WAYPOINTS:
                return SaveWaypoints.decodePayload(in);
            case DELETE_WAYPOINT:
                return DeleteWaypoint.decodePayload(in);
            case SAVE_GROUP:
                return SaveGroup.decodePayload(in);
            case DELETE_GROUP:
                return DeleteGroup.decodePayload(in);
            case TRANSFER_WAYPOINT:
                return TransferWaypoint.decodePayload(in);
            // Reached only if WaypointCrudActionType gains a constant that has no case above.
            default:
                throw new IllegalStateException("Unhandled WaypointCrudActionType: " + t);
        }
    }
}
