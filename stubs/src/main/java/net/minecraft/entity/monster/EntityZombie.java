// Stand-in for Minecraft 1.7.10: a zombie, a hostile mob.
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public class EntityZombie extends EntityLiving implements IMob {
    public EntityZombie(World world) {
        super(world);
    }
}
