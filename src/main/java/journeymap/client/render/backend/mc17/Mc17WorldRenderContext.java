/*
 * Draws in-world content through the GL matrix stack and the Tessellator one layer at a time, and
 * carries the partial ticks the backend read from the pose argument. Opening a layer closes the
 * open one, turns off lighting and fog, runs the layer's setup and passes its glMode to the
 * Tessellator. The layer is finished, and its clear step run, when the next layer opens or
 * flushLayers is called. Unlike the screen context, each instance tracks its own open layer.
 */
package journeymap.client.render.backend.mc17;

import journeymap.client.render.RenderWrapper;
import journeymap.client.render.backend.DrawLayer;
import journeymap.client.render.backend.LayerSink;
import journeymap.client.render.backend.RenderPose;
import journeymap.client.render.backend.WorldRenderContext;

import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;

/**
 * 1.7 immediate-mode context for in-world rendering.
 */
public final class Mc17WorldRenderContext implements WorldRenderContext
{
    private final float partialTicks;
    /**
     * Null when no layer is open.
     */
    private Mc17DrawLayer activeLayer;

    public Mc17WorldRenderContext(float partialTicks)
    {
        this.partialTicks = partialTicks;
    }

    public float partialTicks()
    {
        return partialTicks;
    }

    @Override
    public void pushPose()
    {
        GL11.glPushMatrix();
    }

    @Override
    public void popPose()
    {
        GL11.glPopMatrix();
    }

    @Override
    public void translate(double x, double y, double z)
    {
        GL11.glTranslated(x, y, z);
    }

    @Override
    public void rotateZDegrees(float degrees)
    {
        GL11.glRotatef(degrees, 0f, 0f, 1f);
    }

    @Override
    public void rotateYDegrees(float degrees)
    {
        GL11.glRotatef(degrees, 0f, 1f, 0f);
    }

    @Override
    public RenderPose currentPose()
    {
        return Mc17RenderPose.INSTANCE;
    }

    @Override
    public LayerSink layer(DrawLayer layer)
    {
        endActiveLayer();
        Mc17DrawLayer mc17Layer = (Mc17DrawLayer) layer;
        // Lighting and fog are switched off before setup runs, so a layer's setup can still turn
        // them back on.
        RenderWrapper.disableLighting();
        RenderWrapper.disableFog();
        mc17Layer.setup.run();
        Tessellator.field_78398_a.func_78371_b(mc17Layer.glMode);
        Mc17VertexBuffer.INSTANCE.reset();
        activeLayer = mc17Layer;
        return Mc17LayerSink.INSTANCE;
    }

    @Override
    public void flushLayers()
    {
        endActiveLayer();
    }

    private void endActiveLayer()
    {
        if (activeLayer != null)
        {
            Mc17DrawLayer layer = activeLayer;
            // Nulled before the Tessellator call, so a throw there is not repeated by the next
            // flush.
            activeLayer = null;
            Tessellator.field_78398_a.func_78381_a();
            layer.clear.run();
        }
    }
}
