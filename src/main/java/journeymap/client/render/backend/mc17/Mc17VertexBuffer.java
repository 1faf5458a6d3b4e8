/*
 * Collects position, texture and color for one vertex at a time and writes them to the Tessellator
 * on endVertex: color first, then position with or without texture coordinates.
 */
package journeymap.client.render.backend.mc17;

import net.minecraft.client.renderer.Tessellator;

/**
 * Adapter over the 1.7 Tessellator: the fluent builder's attribute calls
 * are buffered per vertex and committed on {@code endVertex}.
 */
final class Mc17VertexBuffer
{
    static final Mc17VertexBuffer INSTANCE = new Mc17VertexBuffer();

    private double x, y, z;
    private float u, v;
    private float r, g, b, a;
    private boolean hasUv;
    private boolean hasColor;

    private Mc17VertexBuffer()
    {
    }

    void reset()
    {
        hasUv = false;
        hasColor = false;
    }

    void pos(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    void uv(float u, float v)
    {
        this.u = u;
        this.v = v;
        hasUv = true;
    }

    void color(float r, float g, float b, float a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        hasColor = true;
    }

    void endVertex()
    {
        // The flags are cleared only by reset, not per vertex, so once color or uv has been set,
        // later vertices in the same layer resend the last values until reset runs.
        Tessellator t = Tessellator.field_78398_a;
        if (hasColor)
        {
            t.func_78369_a(r, g, b, a);
        }
        if (hasUv)
        {
            t.func_78374_a(x, y, z, u, v);
        }
        else
        {
            t.func_78377_a(x, y, z);
        }
    }
}
