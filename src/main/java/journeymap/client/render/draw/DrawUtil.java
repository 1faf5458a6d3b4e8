package journeymap.client.render.draw;

import journeymap.client.render.backend.LayerSink;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.backend.RenderPose;
import journeymap.client.texture.TextureAccess;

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
        // Channels come from the low 24 bits only; any bits above are ignored. For example,
        // 0xFF8000 gives red 1.0, green 128/255 (about 0.502) and blue 0.
        final float red = ((color >> 16) & 0xFF) / 255f;
        final float green = ((color >> 8) & 0xFF) / 255f;
        final float blue = (color & 0xFF) / 255f;
        final RenderPose pose = ctx.currentPose();
        final LayerSink sink = ctx.layer(RenderBackends.get().layers().rectangle());
        // Corners go bottom left, bottom right, top right, top left, the same order the textured
        // quads use.
        sink.pos(pose, x, y + height, 0).color(red, green, blue, alpha).endVertex();
        sink.pos(pose, x + width, y + height, 0).color(red, green, blue, alpha).endVertex();
        sink.pos(pose, x + width, y, 0).color(red, green, blue, alpha).endVertex();
        sink.pos(pose, x, y, 0).color(red, green, blue, alpha).endVertex();
        // Flushing here is what puts this rectangle under anything drawn by a later call.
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
        // Flipping swaps which edge takes u = 1, so the left edge shows the texture's right
        // column.
        final float u0 = flip ? 1f : 0f;
        final float u1 = flip ? 0f : 1f;

        // Translate, rotate, translate back turns the quad about its own centre; without the outer
        // translates it would turn about the origin. With a rotation of 0 the pose is left
        // untouched.
        if (rotation != 0) {
            ctx.pushPose();
            ctx.translate(x + width / 2, y + height / 2, 0);
            ctx.rotateZDegrees((float) rotation);
            ctx.translate(-(x + width / 2), -(y + height / 2), 0);
        }

        // The pose is read after the rotation is pushed, so the vertices carry it.
        final RenderPose pose = ctx.currentPose();
        final LayerSink sink = ctx.layer(RenderBackends.get().layers().icon(texture.func_110552_b()));
        // v = 1 sits at the bottom edge (y + height), so the image's top row lands at the top on
        // screen.
        sink.pos(pose, x, y + height, 0).color(red, green, blue, alpha).uv(u0, 1f).endVertex();
        sink.pos(pose, x + width, y + height, 0).color(red, green, blue, alpha).uv(u1, 1f).endVertex();
        sink.pos(pose, x + width, y, 0).color(red, green, blue, alpha).uv(u1, 0f).endVertex();
        sink.pos(pose, x, y, 0).color(red, green, blue, alpha).uv(u0, 0f).endVertex();
        ctx.flushLayers();

        // Popping only on the same test as the push keeps the pose stack balanced.
        if (rotation != 0) {
            ctx.popPose();
        }
    }

    /**
     * Where a label sits against its x: Left ends the text at x, Center centres it on x, Right
     * starts it at x.
     */
    public enum HAlign {
        Left,
        Center,
        Right
    }

    /**
     * Where a label sits against its y: Above ends the text at y, Middle centres it on y, Below
     * starts it at y.
     */
    public enum VAlign {
        Above,
        Middle,
        Below
    }

    /**
     * The whole texture over the rectangle, untinted and opaque.
     */
    public static void drawQuad(RenderContext ctx, DynamicTexture texture, double x, double y, double width, double height, boolean flip, double rotation) {
        // A white tint at alpha 1 leaves the texture's own colours as they are.
        drawQuad(ctx, texture, 0xFFFFFF, 1f, x, y, width, height, flip, rotation);
    }

    /**
     * As the ten-argument form; blur (linear filtering) does not change what is drawn here.
     */
    public static void drawQuad(RenderContext ctx, DynamicTexture texture, int color, float alpha, double x, double y, double width, double height, boolean flip, double rotation, boolean blur) {
        drawQuad(ctx, texture, color, alpha, x, y, width, height, flip, rotation);
    }

    /**
     * The part of the texture from (minU, minV) to (maxU, maxV) over the rectangle. The blend
     * factors, clamping and blur (GL state) do not change what is drawn here.
     */
    public static void drawQuad(RenderContext ctx, DynamicTexture texture, int color, float alpha, double x, double y, double width, double height, double minU, double minV, double maxU, double maxV, double rotation, boolean flip, boolean blend, int glBlendSfactor, int glBlendDFactor, boolean clampTexture, boolean blur) {
        drawQuad(ctx, ctx.layer(RenderBackends.get().layers().icon(texture.func_110552_b())), color, alpha, x, y, width, height, minU, minV, maxU, maxV, rotation, flip);
    }

    /**
     * A quad into the given layer (whose texture it uses), with texture coordinates from
     * (minU, minV) to (maxU, maxV); coordinates past 1 repeat the texture.
     */
    public static void drawQuad(RenderContext ctx, LayerSink sink, int color, float alpha, double x, double y, double width, double height, double minU, double minV, double maxU, double maxV, double rotation, boolean flip) {
        final float red = ((color >> 16) & 0xFF) / 255f;
        final float green = ((color >> 8) & 0xFF) / 255f;
        final float blue = (color & 0xFF) / 255f;
        // Flipping swaps minU and maxU, mirroring the chosen part of the texture rather than the
        // whole.
        final float u0 = (float) (flip ? maxU : minU);
        final float u1 = (float) (flip ? minU : maxU);

        if (rotation != 0) {
            ctx.pushPose();
            ctx.translate(x + width / 2, y + height / 2, 0);
            ctx.rotateZDegrees((float) rotation);
            ctx.translate(-(x + width / 2), -(y + height / 2), 0);
        }

        final RenderPose pose = ctx.currentPose();
        // maxV goes to the bottom edge and minV to the top, as in the whole-texture form.
        sink.pos(pose, x, y + height, 0).color(red, green, blue, alpha).uv(u0, (float) maxV).endVertex();
        sink.pos(pose, x + width, y + height, 0).color(red, green, blue, alpha).uv(u1, (float) maxV).endVertex();
        sink.pos(pose, x + width, y, 0).color(red, green, blue, alpha).uv(u1, (float) minV).endVertex();
        sink.pos(pose, x, y, 0).color(red, green, blue, alpha).uv(u0, (float) minV).endVertex();
        // This also flushes the caller's layer, so the quad is drawn before returning.
        ctx.flushLayers();

        if (rotation != 0) {
            ctx.popPose();
        }
    }

    /**
     * The texture at its own size times scale, with its top left at (x, y), tinted by color.
     */
    public static void drawColoredImage(RenderContext ctx, DynamicTexture texture, int color, float alpha, double x, double y, float scale, double rotation) {
        // The texture must implement TextureAccess, or this cast throws.
        final TextureAccess access = (TextureAccess) texture;
        // The size is the texture's own size times scale; a 32×16 texture at scale 0.5 covers
        // 16×8.
        drawQuad(ctx, texture, color, alpha, x, y, access.journeymap$getWidth() * scale, access.journeymap$getHeight() * scale, false, rotation);
    }

    /**
     * As drawColoredImage, with its top left kept at or right of and below the screen's origin.
     */
    public static void drawClampedImage(RenderContext ctx, DynamicTexture texture, int color, float alpha, double x, double y, float scale, double rotation) {
        // Only the top-left corner is held at 0 or more; the right and bottom edges can still run
        // past the screen.
        drawColoredImage(ctx, texture, color, alpha, Math.max(0, x), Math.max(0, y), scale, rotation);
    }

    /**
     * A rectangle shaded from startColor (with startAlpha) at the top to endColor (with endAlpha)
     * at the bottom.
     */
    public static void drawGradientRect(RenderContext ctx, double x, double y, double width, double height, int startColor, float startAlpha, int endColor, float endAlpha) {
        final RenderPose pose = ctx.currentPose();
        final LayerSink sink = ctx.layer(RenderBackends.get().layers().rectangle());
        // The two top vertices take the start colour and the two bottom ones the end colour. The
        // corner order differs from the other quads.
        sink.pos(pose, x + width, y, 0).color(((startColor >> 16) & 0xFF) / 255f, ((startColor >> 8) & 0xFF) / 255f, (startColor & 0xFF) / 255f, startAlpha).endVertex();
        sink.pos(pose, x, y, 0).color(((startColor >> 16) & 0xFF) / 255f, ((startColor >> 8) & 0xFF) / 255f, (startColor & 0xFF) / 255f, startAlpha).endVertex();
        sink.pos(pose, x, y + height, 0).color(((endColor >> 16) & 0xFF) / 255f, ((endColor >> 8) & 0xFF) / 255f, (endColor & 0xFF) / 255f, endAlpha).endVertex();
        sink.pos(pose, x + width, y + height, 0).color(((endColor >> 16) & 0xFF) / 255f, ((endColor >> 8) & 0xFF) / 255f, (endColor & 0xFF) / 255f, endAlpha).endVertex();
        ctx.flushLayers();
    }

    /**
     * One line of text placed against (x, y) by the alignments and drawn at fontScale. A non-null
     * bgColor with a bgAlpha above 0 fills a box 2 px larger than the text behind it.
     */
    public static void drawLabel(RenderContext ctx, String text, double x, double y, HAlign hAlign, VAlign vAlign, Integer bgColor, float bgAlpha, int color, float alpha, double fontScale, boolean fontShadow) {
        // Null or empty text draws nothing, not even the background.
        if (text == null || text.isEmpty()) {
            return;
        }
        // Width and height are already in screen pixels at fontScale.
        final double width = ctx.textWidth(text) * fontScale;
        final double height = ctx.textLineHeight() * fontScale;
        // With a width of 40 at x 100: Left puts the text at 60, Center at 80, Right at 100.
        double textX = switch (hAlign) {
            case Left -> x - width;
            case Center -> x - width / 2;
            case Right -> x;
        };
        double textY = switch (vAlign) {
            case Above -> y - height;
            case Middle -> y - height / 2;
            case Below -> y;
        };
        if (bgColor != null && bgAlpha > 0) {
            // The box reaches 2 px past the text on every side, hence the extra 4 on width and
            // height.
            drawRectangle(ctx, textX - 2, textY - 2, width + 4, height + 4, bgColor, bgAlpha);
        }
        // Alpha goes to the top byte and colour's own top byte is masked off; alpha 0.6 gives 153
        // (0x99).
        final int argb = ((int) (alpha * 255) << 24) | (color & 0xFFFFFF);
        // The scale is pushed and popped so it does not carry into later draws.
        ctx.pushPose();
        ctx.scale((float) fontScale, (float) fontScale, 1f);
        // The position is divided by fontScale because it is drawn inside the scaled pose. A textX
        // of 60 at scale 2 is drawn at 30, which lands at 60 on screen.
        ctx.drawText(text, (float) (textX / fontScale), (float) (textY / fontScale), argb, fontShadow);
        ctx.popPose();
    }
}
