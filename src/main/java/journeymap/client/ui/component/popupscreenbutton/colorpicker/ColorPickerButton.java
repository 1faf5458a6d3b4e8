/*
 * A button that opens a colour-picker popup and draws a colour-wheel image inside its own bounds.
 * The popup screen is built lazily by the supplier given to the parent class. That supplier reads
 * the colour and alpha-flag suppliers each time it runs, so the popup starts from their values at
 * that moment rather than at construction. The chosen result goes to the caller through the
 * onClose callback.
 */
package journeymap.client.ui.component.popupscreenbutton.colorpicker;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import journeymap.client.Constants;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.popupscreenbutton.PopupButton;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentText;

public class ColorPickerButton extends PopupButton<ColorPickerScreen.ColorPickerResponse> {

    /**
     * Looked up once per button when it is created, then reused on every draw.
     */
    final DynamicTexture colorWheel = TextureCache.getTexture(TextureCache.ColorWheel);

    public ColorPickerButton(int width, int height, IntSupplier color, PopupButtonScreen.OnClose<ColorPickerScreen.ColorPickerResponse> onClose) {
        // Convenience form in which the picker never offers an alpha channel.
        this(width, height, color, () -> false, onClose);
    }

    public ColorPickerButton(int width, int height, IntSupplier color, BooleanSupplier withAlpha, PopupButtonScreen.OnClose<ColorPickerScreen.ColorPickerResponse> onClose) {
        super(width, height, new ChatComponentText(""), () -> new ColorPickerScreen(Constants.getTranslatedTextComponent(""), color.getAsInt(), withAlpha.getAsBoolean()), onClose);
        // Sets the tooltip after the parent constructor has finished building the button.
        init();
    }

    void init() {
        setTooltip(new String[]{Constants.getString("jm.common.button.colorwheel.tooltip")});
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        // The parent draws the button frame first, so the wheel is painted on top of it.
        super.func_146112_a(mc, mouseX, mouseY);
        if (!isVisible()) {
            return;
        }
        // Passing null requests a context without a specific target; the same context call is used
        // in ImageSelectButton.
        final RenderContext ctx = RenderBackends.get().context(null);
        // Insets the wheel by 3 pixels on every side. For example, a 20x20 button at (10, 10) gets
        // a 14x14 wheel drawn at (13, 13).
        DrawUtil.drawQuad(
            ctx,
            colorWheel,
            getX() + 3,
            getY() + 3,
            jmGetWidth() - 6,
            getHeight() - 6,
            false,
            0.0
        );
    }
}
