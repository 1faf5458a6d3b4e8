// Stand-in for Minecraft 1.7.10: a named sprite in a texture atlas, with its animation frames' pixels (nothing renders).
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.IIcon;

public class TextureAtlasSprite implements IIcon {
    /** Per frame, per mipmap level: the ARGB pixels; empty until the sprite is loaded. */
    protected List<int[][]> field_110976_a = new ArrayList<>();

    /**
     * Drops the name, unlike 1.7.10.
     */
    public TextureAtlasSprite(String name) {
    }

    public int func_110970_k() {
        return field_110976_a.size();
    }

    public int[][] func_147965_a(int frame) {
        return field_110976_a.get(frame);
    }
}
