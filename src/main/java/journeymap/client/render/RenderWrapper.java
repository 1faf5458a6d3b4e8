/*
 * Holds no state of its own: each backend-routed call looks up RenderBackends.get() afresh and
 * forwards its arguments unchanged, so these helpers follow whatever backend that holder returns.
 * Callers pair each enable with its disable and keep GL state balanced themselves.
 */
package journeymap.client.render;

import journeymap.client.render.backend.RenderBackends;

import org.lwjgl.opengl.GL11;

/**
 * Static GL state helpers for the draw layers. Switches the backend's {@link
 * journeymap.client.render.backend.GlState} knows go through it; the rest are plain GL11 calls.
 */
public final class RenderWrapper {

    /**
     * Static helpers only; never instantiated.
     */
    private RenderWrapper() {
    }

    public static void enableTexture() {
        RenderBackends.get().gl().enableTexture();
    }

    public static void disableTexture() {
        RenderBackends.get().gl().disableTexture();
    }

    public static void enableCull() {
        RenderBackends.get().gl().enableCull();
    }

    public static void disableCull() {
        RenderBackends.get().gl().disableCull();
    }

    public static void enableDepthTest() {
        RenderBackends.get().gl().enableDepthTest();
    }

    public static void disableDepthTest() {
        RenderBackends.get().gl().disableDepthTest();
    }

    /**
     * True lets drawn fragments write depth; false keeps the depth buffer unchanged while still
     * testing against it if depth testing is on.
     */
    public static void depthMask(boolean depthMask) {
        RenderBackends.get().gl().depthMask(depthMask);
    }

    /**
     * Calls GL11 directly, so the backend's GlState is not told of the depth function change.
     */
    public static void depthFunc(int func) {
        GL11.glDepthFunc(func);
    }

    public static void lineWidth(float width) {
        RenderBackends.get().gl().lineWidth(width);
    }

    public static void enableBlend() {
        RenderBackends.get().gl().enableBlend();
    }

    public static void disableBlend() {
        RenderBackends.get().gl().disableBlend();
    }

    /**
     * RGB and alpha get separate factors, e.g. GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA for colour
     * with GL_ONE, GL_ZERO for alpha.
     */
    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        RenderBackends.get().gl().blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void defaultBlendFunc() {
        RenderBackends.get().gl().defaultBlendFunc();
    }

    public static void texParameter(int target, int pname, int param) {
        RenderBackends.get().gl().texParameter(target, pname, param);
    }

    public static void bindTexture(int textureId) {
        RenderBackends.get().gl().bindTexture(textureId);
    }

    public static void setShaderTexture(int index, int textureId) {
        RenderBackends.get().gl().setShaderTexture(index, textureId);
    }

    /**
     * A false channel stops writes to that channel of the colour buffer.
     */
    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GL11.glColorMask(red, green, blue, alpha);
    }

    public static void enableAlphaTest() {
        GL11.glEnable(GL11.GL_ALPHA_TEST);
    }

    public static void disableAlphaTest() {
        GL11.glDisable(GL11.GL_ALPHA_TEST);
    }

    /**
     * Takes effect only while alpha testing is enabled; GL_GREATER with ref 0.1 discards fragments
     * whose alpha is 0.1 or less.
     */
    public static void alphaFunc(int func, float ref) {
        GL11.glAlphaFunc(func, ref);
    }

    public static void disableLighting() {
        GL11.glDisable(GL11.GL_LIGHTING);
    }

    public static void disableFog() {
        GL11.glDisable(GL11.GL_FOG);
    }
}
