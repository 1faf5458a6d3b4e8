// Stand-in for Minecraft 1.7.10: the block texture atlas (nothing renders).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

public class TextureMap {
    private final Map<String, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite func_110572_b(String name) {
        return sprites.computeIfAbsent(name, TextureAtlasSprite::new);
    }
}
