/*
 * Maps the backend's GL state interface directly onto GL11 and OpenGlHelper calls, with no cached
 * state, so every call issues a GL command. The map filter pair is the exception: both return
 * early when OpenGlHelper's shader flag is false. bindMapFilter also skips null and "default"
 * styles, as well as styles whose program failed to load.
 */
package journeymap.client.render.backend.mc17;

import journeymap.client.render.backend.GlState;

import net.minecraft.client.renderer.OpenGlHelper;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public final class Mc17GlState implements GlState {

    @Override
    public void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    @Override
    public void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    @Override
    public void defaultBlendFunc() {
        // Same four factors as iconTransparencyOn in Mc17DrawLayers, so both leave identical blend
        // factors.
        OpenGlHelper.func_148821_a(770, 771, 1, 0);
    }

    @Override
    public void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        OpenGlHelper.func_148821_a(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    @Override
    public void setColor(float red, float green, float blue, float alpha) {
        GL11.glColor4f(red, green, blue, alpha);
    }

    @Override
    public void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    @Override
    public void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    @Override
    public void depthMask(boolean depthMask) {
        GL11.glDepthMask(depthMask);
    }

    @Override
    public void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    @Override
    public void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    @Override
    public void enableTexture() {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    @Override
    public void disableTexture() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
    }

    @Override
    public void lineWidth(float width) {
        GL11.glLineWidth(width);
    }

    @Override
    public void activeTexture(int texture) {
        // Takes a full texture unit enum rather than an index; setShaderTexture adds the index to
        // the base itself.
        OpenGlHelper.func_77473_a(texture);
    }

    @Override
    public void bindTexture(int textureId) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
    }

    @Override
    public void setShaderTexture(int index, int textureId) {
        // Activate texture unit GL_TEXTURE0 + index, then bind the texture to it.
        OpenGlHelper.func_77473_a(33984 + index);
        // The unit stays active after return, so later binds through bindTexture target it too.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
    }

    @Override
    public void texParameter(int target, int pname, int param) {
        GL11.glTexParameteri(target, pname, param);
    }

    @Override
    public void clear(int bits) {
        GL11.glClear(bits);
    }

    @Override
    public void bindMapFilter(String filterId) {
        if (!OpenGlHelper.field_148824_g) return; // shaders not supported
        // Null and "default" both mean no filter, so drawing continues without a program.
        if (filterId == null || "default".equals(filterId)) return;
        JmGlProgram program = FilterPrograms.get(filterId);
        // A style whose program failed to load gets null from FilterPrograms and is drawn
        // unfiltered.
        if (program != null) program.bind();
    }

    @Override
    public void unbindMapFilter() {
        if (!OpenGlHelper.field_148824_g) return; // shaders not supported
        // Runs even when bindMapFilter skipped the style; program 0 is already current in that
        // case, so the result is the same.
        GL20.glUseProgram(0);
    }
}
