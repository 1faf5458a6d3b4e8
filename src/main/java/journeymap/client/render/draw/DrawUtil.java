package journeymap.client.render.draw;

import journeymap.client.render.backend.LayerSink;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.backend.RenderPose;

import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * Screen drawing helpers on a {@link RenderContext}. Colours are 0xRRGGBB with a separate alpha.
 * Each call draws its layer before returning, so calls appear in the order they are made.
 */
public final class DrawUtil {

    private DrawUtil() {
    }

    /**
     * Fills the rectangle from (x, y) to (x + width, y + height).
     */
    public static void drawRectangle(RenderContext ctx, double x, double y, double width, double height, int color, float alpha) {
        final float red = ((color >> 16) & 0xFF) / 255f;
        final float green = ((color >> 8) & 0xFF) / 255f;
        final float blue = (color & 0xFF) / 255f;
        final RenderPose pose = ctx.currentPose();
        final LayerSink sink = ctx.layer(RenderBackends.get().layers().rectangle());
        sink.pos(pose, x, y + height, 0).color(red, green, blue, alpha).endVertex();
        sink.pos(pose, x + width, y + height, 0).color(red, green, blue, alpha).endVertex();
        sink.pos(pose, x + width, y, 0).color(red, green, blue, alpha).endVertex();
        sink.pos(pose, x, y, 0).color(red, green, blue, alpha).endVertex();
        ctx.flushLayers();
    }

    /**
     * Draws the whole texture stretched over the rectangle, tinted by color. flip mirrors it
     * left to right; rotation turns it by that many degrees about its centre.
     */
    public static void drawQuad(RenderContext ctx, DynamicTexture texture, int color, float alpha, double x, double y, double width, double height, boolean flip, double rotation) {
        final float red = ((color >> 16) & 0xFF) / 255f;
        final float green = ((color >> 8) & 0xFF) / 255f;
        final float blue = (color & 0xFF) / 255f;
        final float u0 = flip ? 1f : 0f;
        final float u1 = flip ? 0f : 1f;

        if (rotation != 0) {
            ctx.pushPose();
            ctx.translate(x + width / 2, y + height / 2, 0);
            ctx.rotateZDegrees((float) rotation);
            ctx.translate(-(x + width / 2), -(y + height / 2), 0);
        }

        final RenderPose pose = ctx.currentPose();
        final LayerSink sink = ctx.layer(RenderBackends.get().layers().icon(texture.func_110552_b()));
        sink.pos(pose, x, y + height, 0).color(red, green, blue, alpha).uv(u0, 1f).endVertex();
        sink.pos(pose, x + width, y + height, 0).color(red, green, blue, alpha).uv(u1, 1f).endVertex();
        sink.pos(pose, x + width, y, 0).color(red, green, blue, alpha).uv(u1, 0f).endVertex();
        sink.pos(pose, x, y, 0).color(red, green, blue, alpha).uv(u0, 0f).endVertex();
        ctx.flushLayers();

        if (rotation != 0) {
            ctx.popPose();
        }
    }
}
