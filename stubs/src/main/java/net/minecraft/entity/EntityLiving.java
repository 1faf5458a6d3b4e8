// Stand-in for Minecraft 1.7.10: a mob, a living entity that is not a player.
package net.minecraft.entity;

import net.minecraft.world.World;

public abstract class EntityLiving extends EntityLivingBase {
    /**
     * The world is not kept, unlike Minecraft.
     */
    protected EntityLiving(World world) {
    }
}
