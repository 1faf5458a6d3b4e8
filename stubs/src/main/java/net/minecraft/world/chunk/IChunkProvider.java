// Stand-in for Minecraft 1.7.10: what hands a world its chunks.
package net.minecraft.world.chunk;

public interface IChunkProvider {
}
