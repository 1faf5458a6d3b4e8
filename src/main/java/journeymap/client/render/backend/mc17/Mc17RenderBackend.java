/*
 * Hands out the screen and world render contexts, the shared GL state, draw layers and immediate
 * renderer, and projects world offsets to screen pixels. Each worldContext call copies the current
 * GL modelview, projection and viewport into static buffers. projectToScreen later multiplies
 * offsets by those copies, so a projection uses the camera seen by the most recent worldContext
 * call. The three component fields are built once per backend and the same objects are returned on
 * every call.
 */
package journeymap.client.render.backend.mc17;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import journeymap.client.render.backend.DrawLayers;
import journeymap.client.render.backend.GlState;
import journeymap.client.render.backend.ImmediateRenderer;
import journeymap.client.render.backend.RenderBackend;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.backend.WorldRenderContext;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * 1.7 immediate-mode render backend. {@link #immediate()} and the draw
 * layers feed the Tessellator.
 */
public final class Mc17RenderBackend implements RenderBackend
{
    private final Mc17GlState gl = new Mc17GlState();
    /**
     * The draw layers receive the same GL state object that gl() returns.
     */
    private final Mc17DrawLayers layers = new Mc17DrawLayers(gl);
    private final Mc17ImmediateRenderer immediate = new Mc17ImmediateRenderer();

    @Override
    public GlState gl()
    {
        return gl;
    }

    @Override
    public ImmediateRenderer immediate()
    {
        return immediate;
    }

    @Override
    public DrawLayers layers()
    {
        return layers;
    }

    @Override
    public RenderContext context(Object nativeGraphics)
    {
        // A fresh context on each call; its open layer is held in a static field, so every context
        // returned here shares one open layer.
        return new Mc17RenderContext();
    }

    @Override
    public WorldRenderContext worldContext(Object nativePose, Object nativeBuffers)
    {
        // The camera matrices the world pass left in GL state are copied
        // for screen projection.
        captureCameraMatrices();
        // A Float pose is taken as partial ticks, so 0.5f stays 0.5; any other object, including
        // null, gives 0.
        float partialTicks = nativePose instanceof Float ? (Float) nativePose : 0f;
        return new Mc17WorldRenderContext(partialTicks);
    }

    // -------- screen projection --------

    private static final FloatBuffer MODELVIEW = BufferUtils.createFloatBuffer(16);
    /**
     * These buffers are static, shared by every backend instance, and written only by
     * captureCameraMatrices.
     */
    private static final FloatBuffer PROJECTION = BufferUtils.createFloatBuffer(16);
    private static final IntBuffer VIEWPORT = BufferUtils.createIntBuffer(16);

    @Override
    public float[] projectToScreen(double shiftX, double shiftY, double shiftZ, float partialTicks)
    {
        // column-major layout of the GL_*_MATRIX read-back
        float ex = get(MODELVIEW, 0) * (float) shiftX + get(MODELVIEW, 4) * (float) shiftY + get(MODELVIEW, 8) * (float) shiftZ + get(MODELVIEW, 12);
        float ey = get(MODELVIEW, 1) * (float) shiftX + get(MODELVIEW, 5) * (float) shiftY + get(MODELVIEW, 9) * (float) shiftZ + get(MODELVIEW, 13);
        float ez = get(MODELVIEW, 2) * (float) shiftX + get(MODELVIEW, 6) * (float) shiftY + get(MODELVIEW, 10) * (float) shiftZ + get(MODELVIEW, 14);
        float ew = get(MODELVIEW, 3) * (float) shiftX + get(MODELVIEW, 7) * (float) shiftY + get(MODELVIEW, 11) * (float) shiftZ + get(MODELVIEW, 15);
        float cx = get(PROJECTION, 0) * ex + get(PROJECTION, 4) * ey + get(PROJECTION, 8) * ez + get(PROJECTION, 12) * ew;
        float cy = get(PROJECTION, 1) * ex + get(PROJECTION, 5) * ey + get(PROJECTION, 9) * ez + get(PROJECTION, 13) * ew;
        float cw = get(PROJECTION, 3) * ex + get(PROJECTION, 7) * ey + get(PROJECTION, 11) * ez + get(PROJECTION, 15) * ew;
        // Example: with identity matrices and an 800x600 viewport at 0,0, offset (0.5, 0.5, 0)
        // gives cw 1 and NDC 0.5, so the window point is 600 by 450, returned as (600, 150) after
        // the y flip. Points with non-positive clip w, which a perspective projection puts at or
        // behind the camera, return null before the divide.
        if (cw <= 0)
        {
            return null;
        }
        float ndcx = cx / cw;
        float ndcy = cy / cw;
        float winX = VIEWPORT.get(0) + VIEWPORT.get(2) * (ndcx + 1) / 2f;
        float winY = VIEWPORT.get(1) + VIEWPORT.get(3) * (ndcy + 1) / 2f;
        // Window y grows upward from the viewport origin; subtracting it from the viewport height
        // turns it into a top-down screen y.
        return new float[]{winX, VIEWPORT.get(3) - winY};
    }

    private static void captureCameraMatrices()
    {
        // Resetting each position to zero makes the read-backs fill from index 0, which is where
        // the absolute gets in projectToScreen read.
        MODELVIEW.clear();
        PROJECTION.clear();
        VIEWPORT.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, MODELVIEW);
        GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, PROJECTION);
        GL11.glGetInteger(GL11.GL_VIEWPORT, VIEWPORT);
    }

    private static float get(FloatBuffer buffer, int index)
    {
        return buffer.get(index);
    }
}
