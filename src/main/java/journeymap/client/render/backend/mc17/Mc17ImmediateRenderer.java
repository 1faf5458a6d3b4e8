/*
 * Immediate renderer that calls func_78382_b on the shared Tessellator and resets the shared
 * Mc17VertexBuffer singleton, routes each vertex attribute to that buffer, then calls func_78381_a
 * to draw. The colour and texture variants are identical here: both begin methods make the same
 * two calls and both draw methods make the same single call. Calls must run a begin, then vertices
 * each closed by endVertex, then a draw.
 */
package journeymap.client.render.backend.mc17;

import journeymap.client.render.backend.ImmediateRenderer;
import journeymap.client.render.backend.RenderPose;

import net.minecraft.client.renderer.Tessellator;

public final class Mc17ImmediateRenderer implements ImmediateRenderer {

    @Override
    public ImmediateRenderer beginQuadsColor() {
        Tessellator.field_78398_a.func_78382_b();
        // This is the same buffer instance that Mc17LayerSink writes to, so both share one staging
        // state.
        Mc17VertexBuffer.INSTANCE.reset();
        return this;
    }

    @Override
    public ImmediateRenderer beginQuadsTex() {
        Tessellator.field_78398_a.func_78382_b();
        Mc17VertexBuffer.INSTANCE.reset();
        return this;
    }

    @Override
    public ImmediateRenderer pos(RenderPose pose, double x, double y, double z) {
        // The pose is ignored; coordinates pass to the buffer exactly as given.
        Mc17VertexBuffer.INSTANCE.pos(x, y, z);
        return this;
    }

    @Override
    public ImmediateRenderer color(float red, float green, float blue, float alpha) {
        Mc17VertexBuffer.INSTANCE.color(red, green, blue, alpha);
        return this;
    }

    @Override
    public ImmediateRenderer uv(float u, float v) {
        Mc17VertexBuffer.INSTANCE.uv(u, v);
        return this;
    }

    @Override
    public ImmediateRenderer endVertex() {
        Mc17VertexBuffer.INSTANCE.endVertex();
        return this;
    }

    @Override
    public void drawColor() {
        Tessellator.field_78398_a.func_78381_a();
    }

    @Override
    public void drawTex() {
        Tessellator.field_78398_a.func_78381_a();
    }
}
