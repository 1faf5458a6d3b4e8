// Stand-in for Minecraft 1.7.10: finds resources by location.
package net.minecraft.client.resources;

import java.io.IOException;

import net.minecraft.util.ResourceLocation;

public interface IResourceManager {
    /** The resource; FileNotFoundException when there is none. */
    IResource func_110536_a(ResourceLocation location) throws IOException;
}
