// Stand-in for Minecraft 1.7.10: the block texture atlas: its sprites by name, each read from the block texture of that name on the class path (nothing renders).
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.util.ResourceLocation;

public class TextureMap {
    /** The block atlas's location. */
    public static final ResourceLocation field_110575_b = new ResourceLocation("textures/atlas/blocks.png");

    private final Map<String, TextureAtlasSprite> sprites = new HashMap<>();

    /** The sprite of the name; it has no frames when there is no texture {@code assets/minecraft/textures/blocks/<name>.png}. */
    public TextureAtlasSprite func_110572_b(String name) {
        // An unknown name gives an empty sprite here; 1.7.10 gives the missing-texture sprite.
        return sprites.computeIfAbsent(name, TextureMap::loadSprite);
    }

    private static TextureAtlasSprite loadSprite(String name) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(name);
        URL texture = TextureMap.class.getResource("/assets/minecraft/textures/blocks/" + name + ".png");
        if (texture != null) {
            try {
                BufferedImage image = ImageIO.read(texture);
                sprite.field_110976_a.add(new int[][]{image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())});
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sprite;
    }
}
