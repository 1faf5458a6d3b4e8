// Stand-in for Minecraft 1.7.10: a named sprite in a texture atlas (nothing renders).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final String name;

    public TextureAtlasSprite(String name) {
        this.name = name;
    }

    public String func_94215_i() {
        return name;
    }
}
