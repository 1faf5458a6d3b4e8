// Stand-in for Minecraft 1.7.10: an entity's name, position, heading and dimension.
package net.minecraft.entity;

import java.util.UUID;

public abstract class Entity {
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    /** The heading in degrees: 0 faces south (+z), 90 west. */
    public float field_70177_z;
    public int field_71093_bK;
    protected UUID entityUniqueID = UUID.randomUUID();

    public UUID func_110124_au() {
        return entityUniqueID;
    }

    /** The entity's name: its kind, "Pig" for an EntityPig (a player's is its own). */
    public String func_70005_c_() {
        return getClass().getSimpleName().substring("Entity".length());
    }
}
