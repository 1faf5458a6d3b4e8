// Stand-in for Minecraft 1.7.10: block materials.
package net.minecraft.block.material;

public class Material {
    public static final Material field_151579_a = new Material();
    public static final Material field_151586_h = new Material();
    public static final Material field_151587_i = new Material();
}
