// Stand-in for Minecraft 1.7.10: the shared vertex batcher. Nothing renders, but a batch must be started before it is
// drawn, and only one at a time, as in the real one; what a batch draws with a texture is recorded for the host (the
// texture's name and the rectangle on screen of each quad, or of the whole batch of another shape), as the font
// records strings.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.opengl.GL11;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();

    private boolean isDrawing;
    private int drawMode;
    /** The batch's vertices, x and y on screen. */
    private final List<double[]> vertices = new ArrayList<>();
    private final List<Drawn> drawn = new ArrayList<>();

    private Tessellator() {
    }

    /** A textured quad drawn in the current frame: its texture and the rectangle it covers on screen. */
    public record Drawn(String texture, int x, int y, int width, int height) {
    }

    /** The textured quads drawn since the host's last clearDrawn. */
    public synchronized List<Drawn> drawnQuads() {
        return new ArrayList<>(drawn);
    }

    /** The host clears the record at the start of a frame. */
    public synchronized void clearDrawn() {
        drawn.clear();
    }

    /** Ends the batch, recording what it drew when a texture is bound; returns 0 (no bytes are sent anywhere). */
    public int func_78381_a() {
        if (!isDrawing) {
            throw new IllegalStateException("Not tesselating!");
        }
        isDrawing = false;
        int texture = GL11.drawTexture();
        if (drawMode == GL11.GL_QUADS && texture != 0) {
            for (int i = 0; i + 3 < vertices.size(); i += 4) {
                record(TextureUtil.nameOf(texture), vertices.subList(i, i + 4));
            }
        } else if (texture != 0 && !vertices.isEmpty()) {
            record(TextureUtil.nameOf(texture), vertices);
        }
        reset();
        return 0;
    }

    /** A shape reaching behind the camera (a vertex without a screen point) is left out, as GL would clip it. */
    private synchronized void record(String texture, List<double[]> quad) {
        if (quad.contains(null)) {
            return;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] v : quad) {
            minX = Math.min(minX, v[0]);
            minY = Math.min(minY, v[1]);
            maxX = Math.max(maxX, v[0]);
            maxY = Math.max(maxY, v[1]);
        }
        drawn.add(new Drawn(texture, (int) Math.round(minX), (int) Math.round(minY),
                (int) Math.round(maxX - minX), (int) Math.round(maxY - minY)));
    }

    /** Clears the batch's vertices. The mod's TessellatorAccessor invokes it under this name. */
    private void reset() {
        vertices.clear();
    }

    public void func_78382_b() {
        func_78371_b(GL11.GL_QUADS);
    }

    /** Starts a batch of the GL mode. */
    public void func_78371_b(int mode) {
        if (isDrawing) {
            throw new IllegalStateException("Already tesselating!");
        }
        // Unlike 1.7.10, starting does not clear vertices added outside a batch, so they join this
        // one.
        isDrawing = true;
        drawMode = mode;
    }

    public void func_78369_a(float red, float green, float blue, float alpha) {
    }

    /**
     * u and v are dropped; 1.7.10 stores them as the vertex's texture coordinates.
     */
    public void func_78374_a(double x, double y, double z, double u, double v) {
        func_78377_a(x, y, z);
    }

    public void func_78377_a(double x, double y, double z) {
        vertices.add(GL11.toScreen(x, y, z));
    }
}
