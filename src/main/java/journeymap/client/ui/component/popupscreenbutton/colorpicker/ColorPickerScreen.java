/*
 * The screen stacks an optional title, a spacer, the hex box and a Save/Cancel row in the popup's
 * layout, then draws the wheel, brightness bar and swatch by hand at the spacer's and box's placed
 * positions each frame. One int field holds the working colour and is shared by the mouse, key and
 * draw methods. Clicks change it through setColor, which also rewrites the box's text, while
 * typing parses the box's text back into it. Without alpha the field keeps only the low 24 bits.
 */
package journeymap.client.ui.component.popupscreenbutton.colorpicker;

import java.awt.Color;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.TextBox;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.StringWidget;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;

/**
 * Picks a colour: a click on the colour wheel takes the hue (angle) and saturation (distance from
 * the centre) at that point, a click on the bar beside it the brightness, and the hex box takes
 * RRGGBB (AARRGGBB when alpha is edited). Save answers the colour, Cancel the starting colour as
 * cancelled; Escape closes without an answer.
 */
public class ColorPickerScreen extends PopupButtonScreen<ColorPickerScreen.ColorPickerResponse> {
    private static final int WHEEL_SIZE = 100;
    private static final int BAR_WIDTH = 10;
    private static final int GAP = 6;

    private final int initialColor;
    private final boolean withAlpha;
    private int color;
    private TextBox hexBox;
    private SpacerElement wheelArea;

    public ColorPickerScreen(IChatComponent title, int color, boolean withAlpha) {
        super(title);
        this.initialColor = color;
        this.withAlpha = withAlpha;
        // For example, 0x80FF0000 without alpha becomes 0xFF0000, while initialColor keeps the
        // unmasked value that Cancel answers.
        this.color = withAlpha ? color : color & 0xFFFFFF;
    }

    @Override
    public void func_73866_w_() {
        clearRenderables();
        // This is set before any child is added because addChild copies the default settings at
        // add time, so every child added with them is centred.
        layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        if (!getTitle().func_150260_c().isEmpty()) {
            layout.addChild(new StringWidget(getTitle(), fontRenderer));
        }
        // 100 + 6 + 10 gives 116 px by 100 px, reserving room for the wheel, the gap and the bar,
        // which are drawn at wherever the layout puts this spacer.
        wheelArea = layout.addChild(new SpacerElement(WHEEL_SIZE + GAP + BAR_WIDTH, WHEEL_SIZE));

        hexBox = new TextBox(toHex(color), fontRenderer, 70, 20);
        // The maximum length matches the exact length that func_73869_a needs before it parses.
        hexBox.func_146203_f(withAlpha ? 8 : 6);
        layout.addChild(hexBox);

        LinearLayout buttons = LinearLayout.horizontal(4);
        IChatComponent select = new ChatComponentTranslation("jm.waypoint.save");
        IChatComponent cancel = new ChatComponentTranslation("jm.common.cancel");
        // The lambda reads color when pressed, so Save answers the latest colour, not the one at
        // build time.
        buttons.addChild(new Button(0, 20, select, b -> setResponseAndClose(new ColorPickerResponse(color, false))));
        buttons.addChild(new Button(0, 20, cancel, b -> setResponseAndClose(new ColorPickerResponse(initialColor, true))), LayoutSettings.defaults());
        layout.addChild(buttons);

        layout.visitWidgets(this::addRenderable);
        repositionElements();
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        final RenderContext ctx = RenderBackends.get().context(null);
        final DynamicTexture wheel = TextureCache.getTexture(TextureCache.ColorWheel);
        final int x = wheelArea.getX();
        final int y = wheelArea.getY();
        if (wheel != null) {
            DrawUtil.drawQuad(ctx, wheel, x, y, WHEEL_SIZE, WHEEL_SIZE, false, 0);
        }
        // The brightness bar, white at the top to black at the bottom, with the chosen colour in
        // a swatch under the title.
        DrawUtil.drawGradientRect(ctx, x + WHEEL_SIZE + GAP, y, BAR_WIDTH, WHEEL_SIZE, 0xFFFFFF, 1F, 0x000000, 1F);
        // The 20 px swatch sits 2 px left of the box. Alpha comes from the top byte, so 0x80 gives
        // 128/255, about 0.5.
        DrawUtil.drawRectangle(ctx, hexBox.getX() - 22, hexBox.getY(), 20, 20, color & 0xFFFFFF, withAlpha ? ((color >>> 24) / 255F) : 1F);
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // The box sees every click first, then the wheel and the bar are tested.
        hexBox.func_146192_a(mouseX, mouseY, mouseButton);
        if (mouseButton == 0 && wheelArea != null) {
            final int x = wheelArea.getX();
            final int y = wheelArea.getY();
            // The current HSB lets a wheel click keep the brightness and a bar click keep the hue
            // and saturation.
            final float[] hsb = Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null);
            final double radius = WHEEL_SIZE / 2.0;
            final double dx = mouseX - (x + radius);
            final double dy = mouseY - (y + radius);
            final double distance = Math.sqrt(dx * dx + dy * dy);
            // The wheel is a disc of radius 50 around (x+50, y+50). A click at (x+100, y+50) gives
            // dx 50 and dy 0, which is inside, with hue 0 and saturation 1. A click at (x+50, y)
            // gives atan2 of -π/2, which is -0.25 and wraps to 0.75.
            if (distance <= radius) {
                float hue = (float) (Math.atan2(dy, dx) / (2 * Math.PI));
                // Brightness 0 becomes 1, since a black colour would stay black whatever hue is
                // clicked.
                setColor(Color.HSBtoRGB(hue < 0 ? hue + 1 : hue, (float) (distance / radius), hsb[2] == 0 ? 1F : hsb[2]));
                return;
            }
            final int barX = x + WHEEL_SIZE + GAP;
            if (mouseX >= barX && mouseX < barX + BAR_WIDTH && mouseY >= y && mouseY < y + WHEEL_SIZE) {
                // The top row gives brightness 1 and row y+99 gives 1 - 0.99 = 0.01.
                setColor(Color.HSBtoRGB(hsb[0], hsb[1], 1F - (mouseY - y) / (float) WHEEL_SIZE));
                return;
            }
        }
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (hexBox.func_146201_a(typedChar, keyCode)) {
            final String text = hexBox.func_146179_b();
            // Shorter text leaves the colour as it was.
            if (text.length() == (withAlpha ? 8 : 6)) {
                try {
                    // The text is parsed as a long because eight digits such as FFFFFFFF overflow
                    // int. The cast keeps the low 32 bits. Non-hex text sets the error state and
                    // leaves color unchanged.
                    this.color = (int) Long.parseLong(text, 16);
                    hexBox.setErrorState(false);
                } catch (NumberFormatException e) {
                    hexBox.setErrorState(true);
                }
            }
            return;
        }
        super.func_73869_a(typedChar, keyCode);
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        hexBox.func_146178_a();
    }

    /**
     * Takes the RGB of a picked colour, keeping the alpha when it is edited.
     */
    private void setColor(int rgb) {
        // HSBtoRGB's own alpha is dropped, so, for example, 0x80123456 with 0xFFABCDEF gives
        // 0x80ABCDEF.
        this.color = withAlpha ? (color & 0xFF000000) | (rgb & 0xFFFFFF) : rgb & 0xFFFFFF;
        hexBox.func_146180_a(toHex(color));
        hexBox.setErrorState(false);
    }

    private String toHex(int value) {
        // %08X prints a negative int as its unsigned bits, so 0x80ABCDEF gives "80ABCDEF". Without
        // alpha, 0xFF00 gives "00FF00".
        return withAlpha ? String.format("%08X", value) : String.format("%06X", value & 0xFFFFFF);
    }

    /**
     * The chosen colour (0xRRGGBB, or 0xAARRGGBB when alpha is edited), and whether the picker
     * was cancelled.
     */
    public record ColorPickerResponse(int color, boolean canceled) {
    }
}
