// Stand-in for Minecraft 1.7.10: a living entity (players and mobs).
package net.minecraft.entity;

public abstract class EntityLivingBase extends Entity {
}
