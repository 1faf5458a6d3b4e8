/*
 * Draws screen-space content with immediate GL matrix calls and batches vertices through the
 * Tessellator one layer at a time. Opening a layer closes any open one, runs its setup, passes its
 * glMode to the Tessellator and returns the shared sink. An open layer is finished with a second
 * Tessellator call, followed by its clear step, when another layer opens, text is drawn, a
 * projection is set up or restored, or flushLayers is called. The open layer lives in a static
 * field, so every instance shares it.
 */
package journeymap.client.render.backend.mc17;

import journeymap.client.render.RenderWrapper;
import journeymap.client.render.backend.DrawLayer;
import journeymap.client.render.backend.LayerSink;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.backend.RenderPose;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;

/**
 * 1.7 immediate-mode context. Text goes through the existing
 * {@link FontRenderer}.
 */
public final class Mc17RenderContext implements RenderContext
{
    /**
     * Null when no layer is open.
     */
    private static Mc17DrawLayer activeLayer;

    /**
     * Looked up once, when the context is built.
     */
    private final FontRenderer font = Minecraft.func_71410_x().field_71466_p;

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
    public void scale(float x, float y, float z)
    {
        GL11.glScalef(x, y, z);
    }

    @Override
    public void rotateZDegrees(float degrees)
    {
        GL11.glRotatef(degrees, 0f, 0f, 1f);
    }

    @Override
    public RenderPose currentPose()
    {
        // The transform lives in the GL matrix stack, so the pose handed to sinks is the stateless
        // singleton.
        return Mc17RenderPose.INSTANCE;
    }

    @Override
    public LayerSink layer(DrawLayer layer)
    {
        // Closing the previous layer first keeps each layer's setup and clear steps around only
        // its own vertices.
        endActiveLayer();
        // Anything other than an Mc17DrawLayer fails this cast with a ClassCastException.
        Mc17DrawLayer mc17Layer = (Mc17DrawLayer) layer;
        mc17Layer.setup.run();
        Tessellator.field_78398_a.func_78371_b(mc17Layer.glMode);
        // Clearing the uv and color flags keeps attributes from the previous layer's vertices out
        // of this one.
        Mc17VertexBuffer.INSTANCE.reset();
        activeLayer = mc17Layer;
        return Mc17LayerSink.INSTANCE;
    }

    private static void endActiveLayer()
    {
        if (activeLayer != null)
        {
            Mc17DrawLayer layer = activeLayer;
            // The field is nulled before the Tessellator call, so if that call throws, the next
            // flush does not repeat it.
            activeLayer = null;
            Tessellator.field_78398_a.func_78381_a();
            layer.clear.run();
        }
    }

    @Override
    public void flushLayers()
    {
        endActiveLayer();
    }

    // -------- text --------

    @Override
    public void drawText(String text, float x, float y, int argb, boolean shadow)
    {
        endActiveLayer(); // text draws outside the open layer
        RenderWrapper.enableDepthTest();
        RenderWrapper.depthFunc(GL11.GL_LEQUAL);
        // Coordinates are truncated toward zero, so 10.7 draws at 10 and -0.5 draws at 0.
        font.func_85187_a(text, (int) x, (int) y, argb, shadow);
        // Depth testing is left disabled afterwards, whatever its state was before the call.
        RenderWrapper.disableDepthTest();
    }

    @Override
    public int textWidth(String text)
    {
        return font.func_78256_a(text);
    }

    @Override
    public int textLineHeight()
    {
        return font.field_78288_b;
    }

    @Override
    public void drawTextBatched(String text, float x, float y, int argb, boolean shadow)
    {
        endActiveLayer();
        RenderWrapper.enableDepthTest();
        RenderWrapper.depthFunc(GL11.GL_LEQUAL);
        font.func_85187_a(text, (int) x, (int) y, argb, shadow);
        RenderWrapper.disableDepthTest();
    }

    @Override
    public void setupOrthoProjection(double width, double height, float farPlane)
    {
        // A zero or negative size returns before flushing or touching any matrices.
        if (width <= 0 || height <= 0)
        {
            return;
        }
        float nearPlane = 1000.0F;
        flushLayers();
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        // With top 0 and bottom height, y grows downward, one unit per pixel of the given width
        // and height.
        GL11.glOrtho(0, width, height, 0, nearPlane, farPlane);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        // Moving to the middle of the depth range puts z = 0 geometry inside it: with farPlane
        // 3000 the shift is -2000, between the -1000 and -3000 eye-space limits.
        GL11.glTranslatef(0.0F, 0.0F, -(nearPlane + farPlane) / 2F);
    }

    @Override
    public void restoreGuiProjection()
    {
        // Pending vertices are drawn under the orthographic matrices before those matrices are
        // replaced.
        flushLayers();
        Minecraft.func_71410_x().field_71460_t.func_78478_c();
    }
}
