package journeymap.client.ui.component.widgets;

import java.util.Collections;
import java.util.List;

import journeymap.client.cartography.color.RGB;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.TooltipProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

/**
 * Base for a non-interactive widget that draws a tinted texture and can show a tooltip. Subclasses
 * keep the color and outline state.
 */
public abstract class ColoredImageWidget extends AbstractWidget implements TooltipProvider {
    private static final int TOOLTIP_WIDTH = 200;
    private IChatComponent tooltip;

    /**
     * Instantiates a new Colored image widget.
     *
     * @param x      the x
     * @param y      the y
     * @param width  the width
     * @param height the height
     */
    ColoredImageWidget(int x, int y, int width, int height) {
        super(x, y, width, height, new ChatComponentText(""));
        // Marked inactive at construction. The widget only displays an image and its tooltip.
        this.active = false;
    }

    /**
     * Returns a {@link ColoredImageWidget} with the given texture.
     *
     * @param width         The width of the widget
     * @param height        The height of the widget
     * @param texture       The texture to use
     * @param textureWidth  The width of the texture
     * @param textureHeight The height of the texture
     * @param color         The color of the texture
     * @param blur          if the texture should be blurred
     * @return The {@link Image}
     */
    public static ColoredImageWidget texture(int width, int height, DynamicTexture texture, int textureWidth, int textureHeight, int color, boolean blur) {
        // The factory always places the image at (0, 0). The caller or an enclosing layout
        // positions it afterwards.
        return new Image(0, 0, width, height, texture, textureWidth, textureHeight, color, blur);
    }

    /**
     * Sets tooltip.
     *
     * @param tooltip the tooltip
     */
    public void setTooltip(IChatComponent tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public List<String> getWrappedTooltip() {
        // A widget without a tooltip yields an empty list, never null.
        if (tooltip == null) {
            return Collections.emptyList();
        }
        // Replace the \n with actual new lines
        final String text = tooltip.func_150254_d()
                .replace("\\n", "\n");
        // The tooltip is wrapped to TOOLTIP_WIDTH (200) per line, after any escaped "\n" has
        // become a real break.
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        return font.func_78271_c(text, TOOLTIP_WIDTH);
    }

    @Override
    public boolean isTooltipHovered(int mouseX, int mouseY) {
        // Hover bounds are half-open: x = 10 and width = 20 cover mouseX 10 through 29. A hidden
        // widget never reports hover.
        return visible && (mouseX >= this.x && mouseY >= this.y && mouseX < this.x + width && mouseY < this.y + height);
    }

    /**
     * Sets the color of the image
     *
     * @param color The color
     */
    public abstract void setColor(int color);

    /**
     * Get the color
     *
     * @return The color
     */
    public abstract int getColor();

    /**
     * Sets whether the texture should be outlined
     *
     * @param outline outline boolean, if true
     */
    public abstract void setOutline(boolean outline);

    /**
     * Sets outline color of texture
     *
     * @param outlineColor color for the outline
     */
    public abstract void setOutlineColor(int outlineColor);

    /**
     * The type Image.
     */
    public static class Image extends ColoredImageWidget {
        private DynamicTexture texture;
        private final int textureWidth;
        private final int textureHeight;
        private int color;
        private final boolean blur;
        private boolean outline = false;
        protected int outlineColor = -1;

        /**
         * Instantiates a new Image.
         *
         * @param x             the x
         * @param y             the y
         * @param width         the width
         * @param height        the height
         * @param texture       the texture
         * @param textureWidth  the texture width
         * @param textureHeight the texture height
         * @param color         the color
         * @param blur          the blur
         */
        public Image(int x, int y, int width, int height, DynamicTexture texture, int textureWidth, int textureHeight, int color, boolean blur) {
            super(x, y, width, height);
            this.texture = texture;
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
            // The constructor passes the color through RGB.floats/RGB.toInteger. setColor stores
            // its argument as given.
            this.color = RGB.toInteger(RGB.floats(color, 255.0F));
            this.blur = blur;
        }

        @Override
        protected void renderButton(int mouseX, int mouseY, float partialTick) {
            RenderContext ctx = RenderBackends.get().context(null);
            // The outline is drawn before the quad, so the texture is painted over the outline's
            // interior.
            if (this.outline) {
                this.drawOutline(ctx, mouseX, mouseY, partialTick);
            }

            // The drawn size comes from textureWidth/textureHeight. The widget's width and height
            // only affect hover and the outline.
            DrawUtil.drawQuad(ctx, getTexture(), this.color, 1.0F, getX(), getY(), this.textureWidth, this.textureHeight, 0.0D, 0.0D, 1.0D, 1.0D, 0.0D, false, true, 770, 771, false, blur);
        }

        protected void drawOutline(RenderContext ctx, int mouseX, int mouseY, float partialTick) {
            // The outline reaches one pixel past each side. A 16x16 widget at (10, 10) gets an
            // 18x18 rectangle at (9, 9).
            DrawUtil.drawRectangle(ctx, getX() - 1, getY() - 1, jmGetWidth() + 2, getHeight() + 2, this.outlineColor, 1.0F);
        }

        @Override
        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public int getColor() {
            return this.color;
        }

        @Override
        public void setOutline(boolean outline) {
            this.outline = outline;
        }

        @Override
        public void setOutlineColor(int outlineColor) {
            this.outlineColor = outlineColor;
        }

        /**
         * Gets texture.
         *
         * @return the texture
         */
        protected DynamicTexture getTexture() {
            return texture;
        }

        /**
         * Sets texture.
         *
         * @param texture the texture
         */
        public void setTexture(DynamicTexture texture) {
            this.texture = texture;
        }
    }
}
