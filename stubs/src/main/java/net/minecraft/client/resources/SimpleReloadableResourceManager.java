// Stand-in for Minecraft 1.7.10: the resource manager; here the resources are the class path's
// assets/<domain>/<path> files.
package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.util.ResourceLocation;

/**
 * Each func_110527_b call opens a new stream, whereas Minecraft's resource returns one stream
 * opened at lookup.
 */
public class SimpleReloadableResourceManager implements IResourceManager {
    @Override
    public IResource func_110536_a(ResourceLocation location) throws IOException {
        String path = "assets/" + location.func_110624_b() + "/" + location.func_110623_a();
        if (Thread.currentThread().getContextClassLoader().getResource(path) == null) {
            throw new FileNotFoundException(location.toString());
        }
        return () -> {
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new IllegalStateException("Resource vanished: " + location);
            }
            return in;
        };
    }
}
