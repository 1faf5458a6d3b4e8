/*
 * Encodes and decodes the replies to waypoint CRUD requests: three immutable result variants, each
 * tagged by a Kind and carrying the WaypointCrudActionType it answers. encode writes the Kind
 * ordinal, then the action type ordinal, then the variant payload. decode reads the two ordinals
 * in that order, checks each through PacketBounds.validateOrdinal, and dispatches on Kind to a
 * decodePayload that receives the action type already read. The payload is an NBT tag for
 * SaveSuccess and a single string for IdSuccess and Failure.
 */
package journeymap.common.network.packets.crud;

import java.io.IOException;
import java.util.Objects;

import journeymap.common.network.PacketBounds;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.PacketBuffer;

/**
 * Result of a CRUD operation on a Waypoint or Group, encoded as a var-int
 * variant discriminator, the var-int ordinal of the action type it answers,
 * and a variant-specific payload.
 */
public interface WaypointCrudResult {

    /**
     * Wire discriminator for the variant tag. Order is wire-stable: the
     * ordinals are sent on the wire.
     */
    enum Kind {
        /**
         * Ordinals are 0, 1 and 2 in this order; adding a constant anywhere but the end renumbers
         * the constants after it.
         */
        SAVE_SUCCESS,
        ID_SUCCESS,
        FAILURE
    }

    /** Echoes the action that produced this result. */
    WaypointCrudActionType actionType();

    /** Variant discriminator. */
    Kind kind();

    /**
     * Writes only the variant-specific data, because encode has already written both ordinals.
     */
    void encodePayload(PacketBuffer out) throws IOException;

    /** Successful save, carrying the saved object's NBT. */
    final class SaveSuccess implements WaypointCrudResult {
        private final WaypointCrudActionType actionType;
        private final NBTTagCompound nbt;

        public SaveSuccess(WaypointCrudActionType actionType, NBTTagCompound nbt) {
            this.actionType = actionType;
            this.nbt = nbt;
        }

        @Override
        public WaypointCrudActionType actionType() {
            return actionType;
        }

        public NBTTagCompound nbt() {
            return nbt;
        }

        @Override
        public Kind kind() {
            return Kind.SAVE_SUCCESS;
        }

        @Override
        public void encodePayload(PacketBuffer out) throws IOException {
            out.func_150786_a(nbt);
        }

        /**
         * actionType comes from decode, which read it before the payload, so this method consumes
         * only the tag.
         */
        static SaveSuccess decodePayload(WaypointCrudActionType actionType, PacketBuffer in) throws IOException {
            return new SaveSuccess(actionType, PacketBounds.readNbt(in));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SaveSuccess that = (SaveSuccess) o;
            // The action type is compared by identity, which is enough for enum constants.
            return actionType == that.actionType && Objects.equals(nbt, that.nbt);
        }

        @Override
        public int hashCode() {
            return Objects.hash(actionType, nbt);
        }

        @Override
        public String toString() {
            return "SaveSuccess[actionType=" + actionType + ", nbt=" + nbt + "]";
        }
    }

    /** Successful operation, identified by the affected object's id. */
    final class IdSuccess implements WaypointCrudResult {
        private final WaypointCrudActionType actionType;
        private final String id;

        public IdSuccess(WaypointCrudActionType actionType, String id) {
            this.actionType = actionType;
            this.id = id;
        }

        @Override
        public WaypointCrudActionType actionType() {
            return actionType;
        }

        public String id() {
            return id;
        }

        @Override
        public Kind kind() {
            return Kind.ID_SUCCESS;
        }

        @Override
        public void encodePayload(PacketBuffer out) throws IOException {
            out.func_150785_a(id);
        }

        /**
         * IdSuccess and Failure share the same single-string layout, so only the Kind ordinal
         * written ahead of them tells them apart.
         */
        static IdSuccess decodePayload(WaypointCrudActionType actionType, PacketBuffer in) throws IOException {
            return new IdSuccess(actionType, in.func_150789_c(Short.MAX_VALUE));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            IdSuccess that = (IdSuccess) o;
            return actionType == that.actionType && Objects.equals(id, that.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(actionType, id);
        }

        @Override
        public String toString() {
            return "IdSuccess[actionType=" + actionType + ", id=" + id + "]";
        }
    }

    /**
     * Rejected request with an error message. The {@link #actionType()} field
     * tells which action an otherwise-identical message belongs to.
     */
    final class Failure implements WaypointCrudResult {
        private final WaypointCrudActionType actionType;
        private final String errorMessage;

        /**
         * actionType is kept alongside the message so that equal error texts from different
         * actions stay distinct in equals and hashCode.
         */
        public Failure(WaypointCrudActionType actionType, String errorMessage) {
            this.actionType = actionType;
            this.errorMessage = errorMessage;
        }

        @Override
        public WaypointCrudActionType actionType() {
            return actionType;
        }

        public String errorMessage() {
            return errorMessage;
        }

        @Override
        public Kind kind() {
            return Kind.FAILURE;
        }

        @Override
        public void encodePayload(PacketBuffer out) throws IOException {
            out.func_150785_a(errorMessage);
        }

        static Failure decodePayload(WaypointCrudActionType actionType, PacketBuffer in) throws IOException {
            return new Failure(actionType, in.func_150789_c(Short.MAX_VALUE));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Failure that = (Failure) o;
            return actionType == that.actionType && Objects.equals(errorMessage, that.errorMessage);
        }

        @Override
        public int hashCode() {
            return Objects.hash(actionType, errorMessage);
        }

        @Override
        public String toString() {
            return "Failure[actionType=" + actionType + ", errorMessage=" + errorMessage + "]";
        }
    }

    /**
     * Codec entry point: write the variant discriminator and the action
     * type the result describes, then the variant-specific payload.
     */
    static void encode(WaypointCrudResult result, PacketBuffer out) throws IOException {
        // For example, a Failure answering DELETE_GROUP writes var-int 2 for FAILURE, then the
        // ordinal of DELETE_GROUP, then the error message string.
        out.func_150787_b(result.kind().ordinal());
        out.func_150787_b(result.actionType().ordinal());
        result.encodePayload(out);
    }

    /**
     * Reads Kind before the action type to mirror encode, validates both against their enum
     * lengths before indexing, and decodes the payload last.
     */
    static WaypointCrudResult decode(PacketBuffer in) throws IOException {
        Kind[] kinds = Kind.values();
        Kind kind = kinds[PacketBounds.validateOrdinal(in.func_150792_a(), kinds.length, "WaypointCrudResult.Kind")];
        WaypointCrudActionType[] actionTypes = WaypointCrudActionType.values();
        WaypointCrudActionType actionType = actionTypes[PacketBounds.validateOrdinal(
                in.func_150792_a(), actionTypes.length, "WaypointCrudActionType")];
        switch (kind) {
            case SAVE_SUCCESS:
                return SaveSuccess.decodePayload(actionType, in);
            case ID_SUCCESS:
                return IdSuccess.decodePayload(actionType, in);
            case FAILURE:
                return Failure.decodePayload(actionType, in);
            default:
                // Reached only if Kind gains a constant that has no case above.
                throw new IllegalStateException("Unhandled WaypointCrudResult.Kind: " + kind);
        }
    }
}
