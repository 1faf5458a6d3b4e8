package journeymap.api.v2.common.util;

/**
 * An immutable block position.
 *
 * <p>{@link #asLong()} and {@link #fromLong(long)} pack a position into one long: x in the top 26
 * bits, then y in 12 bits, then z in the low 26 bits, each as two's complement.</p>
 */
public final class BlockPos {
    private static final int BITS_X = 26;
    private static final int BITS_Z = 26;
    private static final int BITS_Y = 12;
    /**
     * Z takes the low 26 bits, so y starts directly above it at bit 26.
     */
    private static final int SHIFT_Y = BITS_Z;
    /**
     * X starts at bit 38 (12 + 26) and fills bits 38 to 63.
     */
    private static final int SHIFT_X = BITS_Y + BITS_Z;
    private static final long MASK_X = (1L << BITS_X) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final long MASK_Z = (1L << BITS_Z) - 1L;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Each coordinate is floored to the block that contains it, so -0.5 gives -1.
     */
    public BlockPos(double x, double y, double z) {
        // The cast saturates: a coordinate beyond int range becomes Integer.MAX_VALUE or
        // MIN_VALUE, and NaN becomes 0.
        this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public long asLong() {
        // Masking keeps only each field's low bits, so x outside -2^25..2^25-1 or y outside
        // -2048..2047 wraps. Example: (1, -1, 2) packs as 1 << 38 | 0xFFF << 26 | 2.
        return ((long) x & MASK_X) << SHIFT_X | ((long) y & MASK_Y) << SHIFT_Y | ((long) z & MASK_Z);
    }

    public static BlockPos fromLong(long packed) {
        // Shifting the field to the top of the long and back extends its sign.
        int x = (int) (packed << (64 - SHIFT_X - BITS_X) >> (64 - BITS_X));
        // Left by 64 - 26 - 12 = 26 puts y's top bit at bit 63; the arithmetic right shift by 52
        // leaves its 12 bits, sign-extended.
        int y = (int) (packed << (64 - SHIFT_Y - BITS_Y) >> (64 - BITS_Y));
        int z = (int) (packed << (64 - BITS_Z) >> (64 - BITS_Z));
        return new BlockPos(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BlockPos)) return false;
        BlockPos that = (BlockPos) o;
        return x == that.x && y == that.y && z == that.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos[x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
