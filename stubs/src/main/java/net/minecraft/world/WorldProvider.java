// Stand-in for Minecraft 1.7.10: what kind of world a dimension is; here only its id.
package net.minecraft.world;

public class WorldProvider {
    /** The dimension id: 0 overworld, -1 nether, 1 end. */
    public int field_76574_g;

    public WorldProvider(int dimension) {
        this.field_76574_g = dimension;
    }
}
