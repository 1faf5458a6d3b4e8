// Stand-in for Minecraft 1.7.10: a world (dimension).
package net.minecraft.world;

public class World {
}
