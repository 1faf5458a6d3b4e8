// Stand-in for Minecraft 1.7.10: a cow.
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public class EntityCow extends EntityLiving {
    public EntityCow(World world) {
        super(world);
    }
}
