// Stand-in for Minecraft 1.7.10: an entity's position and dimension.
package net.minecraft.entity;

import java.util.UUID;

public abstract class Entity {
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public int field_71093_bK;
    protected UUID entityUniqueID = UUID.randomUUID();

    public UUID func_110124_au() {
        return entityUniqueID;
    }
}
