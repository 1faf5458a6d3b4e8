// Stand-in for Minecraft 1.7.10: a loaded 16x16 column of the world; here only where it is and whether its terrain is populated.
package net.minecraft.world.chunk;

import net.minecraft.world.World;

public class Chunk {
    public final World field_76637_e;
    /** The chunk's x and z, in chunks. */
    public final int field_76635_g;
    public final int field_76647_h;
    /** Whether terrain population (ores, trees, structures) has run; false while it waits for its neighbours. */
    public boolean field_76646_k;

    public Chunk(World world, int x, int z) {
        this.field_76637_e = world;
        this.field_76635_g = x;
        this.field_76647_h = z;
    }
}
