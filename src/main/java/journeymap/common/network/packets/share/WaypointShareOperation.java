/*
 * Defines the waypoint-share requests as five final variants of one interface, each holding only
 * its own fields and writing them to a PacketBuffer. A sender calls the static encode, which
 * writes the variant's Type ordinal as a tag and then calls that variant's encodePayload. A
 * receiver calls decode, which reads the tag, checks it with PacketBounds.validateOrdinal and
 * dispatches to the matching static decodePayload. Each decodePayload must read fields in exactly
 * the order its encodePayload writes them. Every list count read from the wire passes through
 * PacketBounds.validateSize with one of the MAX constants before any list is built.
 */
package journeymap.common.network.packets.share;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import journeymap.common.network.PacketBounds;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.PacketBuffer;

/**
 * Union of the distinct waypoint-share operations. Each variant carries only the fields
 * meaningful for that operation.
 */
public interface WaypointShareOperation {

    /** Hard cap on per-list element counts inside waypoint share operations. */
    int MAX_TARGETS = 256;
    /**
     * Bound passed to validateSize for Submit's waypoint count; MAX_TARGETS bounds its target
     * list.
     */
    int MAX_WAYPOINTS = 256;
    /**
     * Bound for the GUID lists of AcceptPending and DeclinePending, applied in decodeStringList.
     */
    int MAX_PENDING = 256;

    /**
     * The wire tag is each constant's ordinal, so adding, removing or reordering constants changes
     * what a given tag means to the other side; decode's switch also needs a case for every
     * constant or it reaches the IllegalStateException.
     */
    enum Type {
        SUBMIT, ACCEPT_PENDING, DECLINE_PENDING, BLOCK_USER, UNBLOCK_USER
    }

    /**
     * Submit one or more waypoints to a list of target players.
     */
    final class Submit implements WaypointShareOperation {
        private final List<NBTTagCompound> waypointNbts;
        private final List<String> targetUuids;
        private final boolean allKnownUsers;

        /**
         * Stores the given lists without copying them, so later changes the caller makes to them
         * show up in encodePayload, equals and hashCode.
         */
        public Submit(List<NBTTagCompound> waypointNbts, List<String> targetUuids, boolean allKnownUsers) {
            this.waypointNbts = waypointNbts;
            this.targetUuids = targetUuids;
            this.allKnownUsers = allKnownUsers;
        }

        public List<NBTTagCompound> waypointNbts() {
            return waypointNbts;
        }

        public List<String> targetUuids() {
            return targetUuids;
        }

        public boolean allKnownUsers() {
            return allKnownUsers;
        }

        @Override
        public Type type() {
            return Type.SUBMIT;
        }

        @Override
        public void encodePayload(PacketBuffer buf) throws IOException {
            // Layout is an int waypoint count, each tag via func_150786_a, an int target count,
            // each UUID via func_150785_a, then the boolean; for one waypoint and two targets that
            // is 1, tag, 2, uuid, uuid, flag, and decodePayload reads it back in that order.
            buf.writeInt(waypointNbts.size());
            for (NBTTagCompound tag : waypointNbts) {
                buf.func_150786_a(tag);
            }
            buf.writeInt(targetUuids.size());
            for (String uuid : targetUuids) {
                buf.func_150785_a(uuid);
            }
            buf.writeBoolean(allKnownUsers);
        }

        static Submit decodePayload(PacketBuffer buf) throws IOException {
            // The list capacity and loop count come from the value validateSize returns, not from
            // the raw int read off the wire.
            int wpSize = PacketBounds.validateSize(buf.readInt(), MAX_WAYPOINTS, "WaypointShareOperation.Submit.waypointNbts");
            List<NBTTagCompound> nbts = new ArrayList<>(wpSize);
            for (int i = 0; i < wpSize; i++) {
                nbts.add(PacketBounds.readNbt(buf));
            }
            int targetSize = PacketBounds.validateSize(buf.readInt(), MAX_TARGETS, "WaypointShareOperation.Submit.targetUuids");
            List<String> targets = new ArrayList<>(targetSize);
            for (int i = 0; i < targetSize; i++) {
                // Each UUID is read with Short.MAX_VALUE (32767) as the length limit given to
                // func_150789_c, the same limit BlockUser and UnblockUser use.
                targets.add(buf.func_150789_c(Short.MAX_VALUE));
            }
            boolean allKnown = buf.readBoolean();
            return new Submit(nbts, targets, allKnown);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Submit other = (Submit) o;
            // List equality is element-wise and order-sensitive, so the same targets in a
            // different order make two Submits unequal.
            return allKnownUsers == other.allKnownUsers
                    && Objects.equals(waypointNbts, other.waypointNbts)
                    && Objects.equals(targetUuids, other.targetUuids);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields equals compares, so equal operations hash alike.
            return Objects.hash(waypointNbts, targetUuids, allKnownUsers);
        }

        @Override
        public String toString() {
            return "Submit[waypointNbts=" + waypointNbts + ", targetUuids=" + targetUuids + ", allKnownUsers=" + allKnownUsers + "]";
        }
    }

    /**
     * Accept one or more pending shared waypoints.
     */
    final class AcceptPending implements WaypointShareOperation {
        private final List<String> waypointGuids;

        public AcceptPending(List<String> waypointGuids) {
            this.waypointGuids = waypointGuids;
        }

        public List<String> waypointGuids() {
            return waypointGuids;
        }

        @Override
        public Type type() {
            return Type.ACCEPT_PENDING;
        }

        @Override
        public void encodePayload(PacketBuffer buf) throws IOException {
            // AcceptPending and DeclinePending share encodeStringList and decodeStringList, so
            // their payloads have the same layout and only the leading Type tag tells them apart.
            encodeStringList(buf, waypointGuids);
        }

        static AcceptPending decodePayload(PacketBuffer buf) throws IOException {
            return new AcceptPending(decodeStringList(buf, "WaypointShareOperation.AcceptPending.waypointGuids"));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AcceptPending other = (AcceptPending) o;
            return Objects.equals(waypointGuids, other.waypointGuids);
        }

        @Override
        public int hashCode() {
            return Objects.hash(waypointGuids);
        }

        @Override
        public String toString() {
            return "AcceptPending[waypointGuids=" + waypointGuids + "]";
        }
    }

    /**
     * Decline one or more pending shared waypoints.
     */
    final class DeclinePending implements WaypointShareOperation {
        private final List<String> waypointGuids;

        public DeclinePending(List<String> waypointGuids) {
            this.waypointGuids = waypointGuids;
        }

        public List<String> waypointGuids() {
            return waypointGuids;
        }

        @Override
        public Type type() {
            return Type.DECLINE_PENDING;
        }

        @Override
        public void encodePayload(PacketBuffer buf) throws IOException {
            encodeStringList(buf, waypointGuids);
        }

        static DeclinePending decodePayload(PacketBuffer buf) throws IOException {
            return new DeclinePending(decodeStringList(buf, "WaypointShareOperation.DeclinePending.waypointGuids"));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DeclinePending other = (DeclinePending) o;
            return Objects.equals(waypointGuids, other.waypointGuids);
        }

        @Override
        public int hashCode() {
            return Objects.hash(waypointGuids);
        }

        @Override
        public String toString() {
            return "DeclinePending[waypointGuids=" + waypointGuids + "]";
        }
    }

    /**
     * Block the user with the target UUID.
     */
    final class BlockUser implements WaypointShareOperation {
        private final String targetUuid;

        public BlockUser(String targetUuid) {
            this.targetUuid = targetUuid;
        }

        public String targetUuid() {
            return targetUuid;
        }

        @Override
        public Type type() {
            return Type.BLOCK_USER;
        }

        @Override
        public void encodePayload(PacketBuffer buf) throws IOException {
            // The payload is a single string with no count prefix, the same layout as UnblockUser;
            // only the type tag distinguishes the two.
            buf.func_150785_a(targetUuid);
        }

        static BlockUser decodePayload(PacketBuffer buf) throws IOException {
            // Reads exactly one string, matching the single write in encodePayload.
            return new BlockUser(buf.func_150789_c(Short.MAX_VALUE));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BlockUser other = (BlockUser) o;
            return Objects.equals(targetUuid, other.targetUuid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(targetUuid);
        }

        @Override
        public String toString() {
            return "BlockUser[targetUuid=" + targetUuid + "]";
        }
    }

    /**
     * Unblock the user with the target UUID.
     */
    final class UnblockUser implements WaypointShareOperation {
        private final String targetUuid;

        public UnblockUser(String targetUuid) {
            this.targetUuid = targetUuid;
        }

        public String targetUuid() {
            return targetUuid;
        }

        @Override
        public Type type() {
            return Type.UNBLOCK_USER;
        }

        @Override
        public void encodePayload(PacketBuffer buf) throws IOException {
            buf.func_150785_a(targetUuid);
        }

        static UnblockUser decodePayload(PacketBuffer buf) throws IOException {
            return new UnblockUser(buf.func_150789_c(Short.MAX_VALUE));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            UnblockUser other = (UnblockUser) o;
            return Objects.equals(targetUuid, other.targetUuid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(targetUuid);
        }

        @Override
        public String toString() {
            return "UnblockUser[targetUuid=" + targetUuid + "]";
        }
    }

    /**
     * Returns the variant's fixed constant; encode writes its ordinal as the tag.
     */
    Type type();

    /** Encodes only this variant's payload (no leading type tag). */
    void encodePayload(PacketBuffer buf) throws IOException;

    /** Writes the variant tag followed by its payload. */
    static void encode(WaypointShareOperation op, PacketBuffer buf) throws IOException {
        // The tag is written with func_150787_b and read back in decode with func_150792_a; the
        // payload follows with no length prefix, so the reader relies on each variant's layout to
        // know where it ends.
        buf.func_150787_b(op.type().ordinal());
        op.encodePayload(buf);
    }

    /** Reads the variant tag and the corresponding payload. */
    static WaypointShareOperation decode(PacketBuffer buf) throws IOException {
        Type[] types = Type.values();
        // The ordinal read from the wire is checked by validateOrdinal against types.length (5)
        // and the returned value indexes the array; a tag of 3, for example, selects BLOCK_USER.
        Type t = types[PacketBounds.validateOrdinal(buf.func_150792_a(), types.length, "WaypointShareOperation.Type")];
        switch (t) {
            case SUBMIT: return Submit.decodePayload(buf);
            case ACCEPT_PENDING: return AcceptPending.decodePayload(buf);
            case DECLINE_PENDING: return DeclinePending.decodePayload(buf);
            case BLOCK_USER: return BlockUser.decodePayload(buf);
            case UNBLOCK_USER: return UnblockUser.decodePayload(buf);
            // Reached only if a Type constant has no case above, since t always comes from types.
            default: throw new IllegalStateException("Unhandled WaypointShareOperation.Type: " + t);
        }
    }

    /**
     * The MAX_PENDING limit is applied on the read side, in decodeStringList.
     */
    static void encodeStringList(PacketBuffer buf, List<String> items) throws IOException {
        buf.writeInt(items.size());
        for (String s : items) {
            buf.func_150785_a(s);
        }
    }

    static List<String> decodeStringList(PacketBuffer buf, String fieldName) throws IOException {
        // Every list read here uses MAX_PENDING as its bound, whichever variant calls it;
        // fieldName is passed to validateSize along with the count.
        int size = PacketBounds.validateSize(buf.readInt(), MAX_PENDING, fieldName);
        List<String> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            out.add(buf.func_150789_c(Short.MAX_VALUE));
        }
        return out;
    }
}
