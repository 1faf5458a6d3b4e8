// Stand-in for Minecraft 1.7.10: a resource pack read from a file or folder; only the file it was made from.
package net.minecraft.client.resources;

import java.io.File;

public abstract class AbstractResourcePack {
    /** Read through the mod's AbstractResourcePackAccessor. */
    protected final File resourcePackFile;

    public AbstractResourcePack(File resourcePackFile) {
        this.resourcePackFile = resourcePackFile;
    }
}
