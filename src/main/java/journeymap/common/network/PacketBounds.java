package journeymap.common.network;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.PacketBuffer;

import org.jetbrains.annotations.Nullable;

/**
 * Checks on values read from the wire before a decoder trusts them. A bad value throws an
 * unchecked DecoderException, so the packet is rejected as a whole.
 */
public final class PacketBounds {
    private PacketBounds() {
    }

    /**
     * A declared element count: returns it when it lies in 0..max.
     */
    public static int validateSize(int size, int max, String what) {
        // Checks the count before anything is sized from it, so a negative or huge count cannot
        // drive an allocation. For example, validateSize(5, 4, "waypoints") throws "waypoints:
        // size 5 is outside 0..4".
        if (size < 0 || size > max) {
            throw new DecoderException(what + ": size " + size + " is outside 0.." + max);
        }
        return size;
    }

    /**
     * An enum ordinal: returns it when it lies in 0..length-1.
     */
    public static int validateOrdinal(int ordinal, int length, String what) {
        // For example, a length of 3 accepts 0, 1 and 2.
        if (ordinal < 0 || ordinal >= length) {
            throw new DecoderException(what + ": ordinal " + ordinal + " is outside 0.." + (length - 1));
        }
        return ordinal;
    }

    /**
     * A compound written by func_150786_a, or null if a null compound was written. The game's
     * reader bounds the compound's size.
     */
    @Nullable
    public static NBTTagCompound readNbt(PacketBuffer buf) throws IOException {
        return buf.func_150793_b();
    }
}
