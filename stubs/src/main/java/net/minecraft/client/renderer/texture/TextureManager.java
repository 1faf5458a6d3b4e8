// Stand-in for Minecraft 1.7.10: the textures by location. A texture that fails to load is replaced by the missing
// texture; deleting frees the GL id but keeps the entry (as 1.7.10 does).
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, ITextureObject> mapTextureObjects = new HashMap<>();
    private final IResourceManager resourceManager;

    public TextureManager(IResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Binds the texture, loading it from its resource first when unknown (binding is a no-op). */
    public void func_110577_a(ResourceLocation location) {
        ITextureObject texture = mapTextureObjects.get(location);
        if (texture == null) {
            texture = new SimpleTexture(location);
            func_110579_a(location, texture);
            texture = mapTextureObjects.get(location);
        }
        TextureUtil.func_94277_a(texture.func_110552_b());
    }

    /** Loads the texture and holds it under the location; false (and the missing texture held) when loading fails. */
    public boolean func_110579_a(ResourceLocation location, ITextureObject texture) {
        try {
            texture.func_110551_a(resourceManager);
        } catch (IOException e) {
            System.err.println("Failed to load texture: " + location + " (" + e + ")");
            mapTextureObjects.put(location, TextureUtil.field_111001_a);
            return false;
        }
        mapTextureObjects.put(location, texture);
        TextureUtil.name(texture.func_110552_b(), location.toString());
        return true;
    }

    public ITextureObject func_110581_b(ResourceLocation location) {
        return mapTextureObjects.get(location);
    }

    /** Frees the texture's GL id; the entry stays. */
    public void func_147645_c(ResourceLocation location) {
        ITextureObject texture = func_110581_b(location);
        if (texture != null) {
            TextureUtil.func_147942_a(texture.func_110552_b());
        }
    }
}
