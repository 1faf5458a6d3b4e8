package journeymap.client.ui.component.widgets;

import java.util.function.DoubleSupplier;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.IChatComponent;

/**
 * Draws the given {@link IChatComponent}, ignoring the current gui scale factor.
 */
public class UnscaledStringWidget extends StringWidget {

    /**
     * The scale factor is read on every call, so size and drawing follow changes to the gui scale.
     */
    private final DoubleSupplier scaleFactorSupplier;

    public UnscaledStringWidget(int minWidth, int minHeight, IChatComponent message, FontRenderer font, DoubleSupplier scaleFactorSupplier) {
        super(minWidth, minHeight, message, font);
        this.scaleFactorSupplier = scaleFactorSupplier;
    }

    /**
     * Gets the larger of {@link #width} and the message width divided by the current gui scale factor.
     * @return Width of the widget.
     */
    @Override
    public int jmGetWidth() {
        // The result is never below the set width. For example, a 60 px message at scale 3 gives
        // 20.
        return Math.max(super.width, (int) Math.round(getFont().func_78256_a(getMessage().func_150254_d()) / this.scaleFactorSupplier.getAsDouble()));
    }

    /**
     * Gets the larger of {@link #height} and the font height divided by the current gui scale factor.
     * @return Height of the widget.
     */
    @Override
    public int getHeight() {
        // The result is never below the set height. For example, at scale 2, 9 / 2 = 4.5 rounds to
        // 5.
        return Math.max(super.height, (int) Math.round(9 / this.scaleFactorSupplier.getAsDouble()));
    }

    @Override
    public UnscaledStringWidget setColor(int color) {
        super.setColor(color);
        return this;
    }

    /**
     * Draws the message centered in this widget, scaled inversely to the gui scale factor.
     */
    @Override
    protected void renderButton(int mouseX, int mouseY, float partialTicks) {
        // This is the inverse of the gui scale. For example, at scale 2 the label is drawn at 0.5
        // so it keeps its on-screen size.
        double scale = 1D/this.scaleFactorSupplier.getAsDouble();
        RenderContext ctx = RenderBackends.get().context(null);
        // The centre comes from jmGetWidth/getHeight, so the label stays centred in the unscaled
        // box.
        DrawUtil.drawLabel(ctx, getMessage().func_150254_d(), this.getX() + this.jmGetWidth() / 2, this.getY() + this.getHeight() / 2, DrawUtil.HAlign.Center, DrawUtil.VAlign.Middle, Integer.valueOf(0), 0F, this.getColor(), 1F, scale, true);
    }
}
