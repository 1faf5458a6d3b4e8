/*
 * Draws one line of formatted text inside the widget's box, placed horizontally by a 0-1 alignment
 * fraction and centred vertically on a 9-pixel line. Text wider than the box is cut to fit with a
 * trailing ellipsis, and the alignment is then worked out again from the cut text's width. Fluent
 * setters choose color, shadow, scrolling and alignment and return the widget for chaining.
 */
package journeymap.client.ui.component.widgets;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.IChatComponent;

public class StringWidget extends AbstractWidget {
    private float alignX;
    private boolean shadow = true;
    private boolean scrolling = false;
    private final FontRenderer font;
    /**
     * 16777215 is 0xFFFFFF, white.
     */
    private int color = 16777215;

    public StringWidget(IChatComponent message, FontRenderer fontRenderer) {
        // Sizes the widget to the text's full pixel width.
        this(message, fontRenderer.func_78256_a(message.func_150254_d()), fontRenderer);
    }

    public StringWidget(IChatComponent message, int width, FontRenderer fontRenderer) {
        this(0, 0, width, 9, message, fontRenderer);
    }

    public StringWidget(int width, int height, IChatComponent message, FontRenderer fontRenderer) {
        this(0, 0, width, height, message, fontRenderer);
    }

    public StringWidget(int x, int y, int width, int height, IChatComponent message, FontRenderer fontRenderer) {
        super(x, y, width, height, message);
        this.font = fontRenderer;
        this.alignX = 0.5F;
        this.active = false;
    }

    public StringWidget setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public FontRenderer getFont() {
        return font;
    }

    private StringWidget horizontalAlignment(float horizontalAlignment) {
        this.alignX = horizontalAlignment;
        return this;
    }

    public StringWidget scrolling() {
        this.scrolling = true;
        return this;
    }

    public StringWidget noShadow() {
        this.shadow = false;
        return this;
    }

    public StringWidget alignLeft() {
        return this.horizontalAlignment(0.0F);
    }

    public StringWidget alignCenter() {
        return this.horizontalAlignment(0.5F);
    }

    public StringWidget alignRight() {
        return this.horizontalAlignment(1.0F);
    }

    @Override
    protected void renderButton(int mouseX, int mouseY, float partialTick) {
        final String text = getMessage().func_150254_d();
        final FontRenderer font = getFont();
        final int width = jmGetWidth(), fontWidth = font.func_78256_a(text);
        final int y = getY() + (getHeight() - 9) / 2;
        // At centre alignment, a 100-pixel width and 60-pixel text give an offset of 20; at 1.0 it
        // is 40.
        final int x = getX() + Math.round(alignX * (width - fontWidth));
        if (this.scrolling && fontWidth > x + width && isHovered()) {
            this.renderScrollingString(font, text, x, y, x + width, getY() + getHeight(), getColor());
        } else {
            final String draw = fontWidth > width ? clipText(text, width) : text;
            // Re-aligns using the cut text's width, so right or centre alignment stays correct
            // after clipping.
            final int drawX = getX() + Math.round(alignX * (width - font.func_78256_a(draw)));
            if (this.shadow) {
                font.func_78261_a(draw, drawX, y, getColor());
            } else {
                font.func_78276_b(draw, drawX, y, getColor());
            }
        }
    }

    protected void renderScrollingString(FontRenderer font, String message, int minX, int minY, int maxX, int maxY, int color) {
        font.func_78276_b(clipText(message, maxX - minX), minX, minY, color);
    }

    /**
     * Returns the text unchanged when it fits; otherwise it keeps as much as fits in the width
     * minus the ellipsis width and appends the ellipsis, so with a 50-pixel limit and an ellipsis
     * measuring 9 pixels, 41 pixels of text are kept.
     */
    private String clipText(String text, int width) {
        FontRenderer font = getFont();
        if (font.func_78256_a(text) <= width) {
            return text;
        } else {
            String ellipsis = "...";
            return font.func_78269_a(text, width - font.func_78256_a(ellipsis)) + ellipsis;
        }
    }
}
