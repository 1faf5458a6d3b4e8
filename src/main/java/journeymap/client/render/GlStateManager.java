package journeymap.client.render;

import org.lwjgl.opengl.GL11;

/**
 * Static GL state calls for the screens, named as on later Minecraft versions.
 */
public final class GlStateManager {

    /**
     * Static calls only; never instantiated.
     */
    private GlStateManager() {
    }

    /**
     * Plain GL11 calls that do not go through the render backend's GlState.
     */
    public static void enableLighting() {
        GL11.glEnable(GL11.GL_LIGHTING);
    }

    public static void disableLighting() {
        GL11.glDisable(GL11.GL_LIGHTING);
    }

    public static void enableDepth() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepth() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void translate(double x, double y, double z) {
        GL11.glTranslated(x, y, z);
    }
}
