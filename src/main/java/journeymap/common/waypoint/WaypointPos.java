package journeymap.common.waypoint;

import info.journeymap.shaded.com.mojang.serialization.Codec;
import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

import journeymap.api.v2.common.util.BlockPos;

/**
 * A waypoint's block position and the dimension it was placed in. The dimension is not stored by
 * the codec; the waypoint sets it from its dimension list.
 */
public class WaypointPos {
    /**
     * Only x, y and z are encoded, so a decoded position has a null primaryDimension until the
     * waypoint sets it.
     */
    public static final Codec<WaypointPos> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(pos -> pos.x),
            Codec.INT.fieldOf("y").forGetter(pos -> pos.y),
            Codec.INT.fieldOf("z").forGetter(pos -> pos.z)
    ).apply(instance, WaypointPos::new));

    int x;
    int y;
    int z;
    String primaryDimension;

    /**
     * Boxed Integers fit the codec's apply; a null argument fails with NullPointerException on
     * unboxing.
     */
    public WaypointPos(Integer x, Integer y, Integer z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public String getPrimaryDimension() {
        return primaryDimension;
    }

    public void setPrimaryDimension(String primaryDimension) {
        this.primaryDimension = primaryDimension;
    }

    public BlockPos asBlockPos() {
        return new BlockPos(x, y, z);
    }

    /**
     * Only the coordinates, e.g. "10,64,-3"; waypoint ids are built from it.
     */
    @Override
    public String toString() {
        // Used in waypoint ids, so changing the format changes ids.
        return x + "," + y + "," + z;
    }
}
