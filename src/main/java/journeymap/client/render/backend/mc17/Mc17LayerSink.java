/*
 * Singleton sink that forwards position, colour and texture coordinates to the shared
 * Mc17VertexBuffer, the same buffer Mc17ImmediateRenderer fills. It accepts overlay, light and
 * normal calls as no-ops that return itself, so one caller chain works whether or not those
 * attributes exist. endVertex ends the chain and returns nothing.
 */
package journeymap.client.render.backend.mc17;

import journeymap.client.render.backend.LayerSink;
import journeymap.client.render.backend.RenderPose;

public final class Mc17LayerSink implements LayerSink {

    /**
     * The sink holds no state of its own besides the shared buffer, so one instance serves every
     * caller.
     */
    public static final Mc17LayerSink INSTANCE = new Mc17LayerSink();

    private Mc17LayerSink() {
    }

    @Override
    public LayerSink pos(RenderPose pose, double x, double y, double z) {
        // The pose is ignored; coordinates go to the buffer unchanged.
        Mc17VertexBuffer.INSTANCE.pos(x, y, z);
        return this;
    }

    @Override
    public LayerSink color(float red, float green, float blue, float alpha) {
        Mc17VertexBuffer.INSTANCE.color(red, green, blue, alpha);
        return this;
    }

    @Override
    public LayerSink uv(float u, float v) {
        Mc17VertexBuffer.INSTANCE.uv(u, v);
        return this;
    }

    @Override
    public LayerSink overlay() {
        return this; // 1.7 has no overlay semantics
    }

    @Override
    public LayerSink light() {
        return this; // 1.7 has no baked lightmap semantics
    }

    @Override
    public LayerSink normalUp(RenderPose pose) {
        return this; // fixed-function 1.7 has no normals
    }

    @Override
    public void endVertex() {
        Mc17VertexBuffer.INSTANCE.endVertex();
    }
}
