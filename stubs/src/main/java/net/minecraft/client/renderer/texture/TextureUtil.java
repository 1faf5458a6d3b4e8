// Stand-in for Minecraft 1.7.10: GL texture helpers; no GL here, so ids are counted and uploads do nothing. The
// host names each id by the location the texture manager holds it under.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.lwjgl.opengl.GL11;

public class TextureUtil {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, String> NAMES = new ConcurrentHashMap<>();
    /** The texture shown for one that failed to load: 16 x 16 of black and magenta squares. */
    public static final DynamicTexture field_111001_a = new DynamicTexture(16, 16);

    static {
        int[] data = field_111001_a.func_110565_c();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                data[y * 16 + x] = (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000;
            }
        }
        field_111001_a.func_110564_a();
    }

    /** A new texture id. */
    public static int func_110996_a() {
        return NEXT_ID.getAndIncrement();
    }

    /** Frees the id (no-op). */
    public static void func_147942_a(int id) {
    }

    /** Makes room for a texture of the size (no-op). */
    public static void func_110991_a(int id, int width, int height) {
    }

    /** Uploads ARGB pixels (no-op). */
    public static void func_110988_a(int id, int[] data, int width, int height) {
    }

    /** Makes room for and uploads the image (no-op); returns the id. */
    public static int func_110989_a(int id, BufferedImage image, boolean blur, boolean clamp) {
        return id;
    }

    /** Binds the texture. */
    public static void func_94277_a(int id) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
    }

    static void name(int id, String name) {
        NAMES.put(id, name);
    }

    /** The location the id's texture is held under, or "texture ID" for one held under none. */
    public static String nameOf(int id) {
        return NAMES.getOrDefault(id, "texture " + id);
    }
}
