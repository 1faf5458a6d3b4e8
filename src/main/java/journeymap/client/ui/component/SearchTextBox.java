package journeymap.client.ui.component;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.draw.DrawUtil;

import net.minecraft.client.gui.FontRenderer;

/**
 * A text box for search terms. Without its border it can draw a plain fill behind the text.
 */
public class SearchTextBox extends TextBox {
    /**
     * A null fillColor means no fill. It stays null until setFillColor is called.
     */
    private Integer fillColor;
    private float fillAlpha;

    public SearchTextBox(Object text, FontRenderer fontRenderer, int width, int height) {
        super(text, fontRenderer, width, height);
    }

    public void setBordered(boolean bordered) {
        func_146185_a(bordered);
    }

    /**
     * A fill of the colour (0xRRGGBB) at the alpha behind the text.
     */
    public void setFillColor(int color, float alpha) {
        this.fillColor = color;
        this.fillAlpha = alpha;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        if (fillColor != null) {
            // The fill is drawn before the field, so the text sits on top of it. It covers the
            // box's own width and height.
            DrawUtil.drawRectangle(RenderBackends.get().context(null), getX(), getY(), width, height, fillColor, fillAlpha);
        }
        super.render(mouseX, mouseY, partialTick);
    }
}
