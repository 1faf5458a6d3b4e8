// Stand-in for Minecraft 1.7.10: the shared vertex batcher. Nothing renders: vertices are dropped, but a batch must be
// started before it is drawn, and only one at a time, as in the real one.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();

    private boolean isDrawing;

    private Tessellator() {
    }

    /** Ends the batch; returns 0 (no bytes are sent anywhere). */
    public int func_78381_a() {
        if (!isDrawing) {
            throw new IllegalStateException("Not tesselating!");
        }
        isDrawing = false;
        reset();
        return 0;
    }

    /** Clears the batch's vertices; none are kept here. The mod's TessellatorAccessor invokes it under this name. */
    private void reset() {
    }

    public void func_78382_b() {
        func_78371_b(GL11.GL_QUADS);
    }

    /** Starts a batch of the GL mode. */
    public void func_78371_b(int mode) {
        if (isDrawing) {
            throw new IllegalStateException("Already tesselating!");
        }
        isDrawing = true;
    }

    public void func_78369_a(float red, float green, float blue, float alpha) {
    }

    public void func_78374_a(double x, double y, double z, double u, double v) {
    }

    public void func_78377_a(double x, double y, double z) {
    }
}
