package journeymap.client.ui.component.buttons;

import cpw.mods.fml.client.config.GuiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.TooltipProvider;
import journeymap.client.ui.component.layouts.LayoutElement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

/**
 * A vanilla button that can sit in a layout and runs its {@link OnPress} when pressed. A screen
 * presses it from func_146284_a after GuiButton.func_146116_c reports a click on it, which only
 * happens while it is enabled and visible. Visible is GuiButton's field_146125_m and active
 * (enabled) its field_146124_l, whichever accessor sets them.
 */
public class Button extends GuiButton implements LayoutElement, TooltipProvider {
    /**
     * Room around the label when a button fits its width to it.
     */
    protected static final int WIDTH_PAD = 12;
    private static final int DEFAULT_HEIGHT = 20;
    private static final int TOOLTIP_WIDTH = 200;

    /**
     * Field initialisers run before the constructor body, so the fitWidth call in the constructor
     * already has the font.
     */
    protected final FontRenderer fontRenderer = Minecraft.func_71410_x().field_71466_p;
    protected final OnPress onPress;
    private IChatComponent message;
    private List<String> tooltip;
    protected DrawUtil.HAlign horizontalAlignment = DrawUtil.HAlign.Center;
    /**
     * A flat dark fill instead of the vanilla texture behind the label.
     */
    protected boolean renderSolidBackground = false;
    protected boolean drawBackground = true;
    /**
     * The vanilla look (textured background, vanilla label colours) rather than the mod's own.
     */
    protected boolean defaultStyle = true;
    protected boolean underline = false;
    /**
     * Draws the button as hovered whatever the mouse does.
     */
    protected boolean drawHovered = false;

    /**
     * A button as wide as its label plus WIDTH_PAD and 20 high.
     */
    public Button(String label, OnPress onPress) {
        this(0, 0, new ChatComponentText(label), onPress);
    }

    public Button(int width, int height, String label, OnPress onPress) {
        this(width, height, new ChatComponentText(label), onPress);
    }

    /**
     * A width of 0 fits the width to the label (plus WIDTH_PAD); a height of 0 means 20.
     */
    public Button(int width, int height, IChatComponent message, OnPress onPress) {
        // The GuiButton id is always 0 and the position 0,0 until setPosition or a layout places
        // it; the vanilla label string comes from the message.
        super(0, 0, 0, width, height, message.func_150254_d());
        this.onPress = onPress;
        this.message = message;
        // This runs after super, so fitWidth measures the label already stored in field_146126_j.
        if (width == 0) {
            fitWidth(fontRenderer);
        }
        if (height == 0) {
            this.field_146121_g = DEFAULT_HEIGHT;
        }
    }

    public void onPress() {
        this.onPress.onPress(this);
    }

    /**
     * Runs the press handler without the press's own effects (such as a checkbox's toggle), for
     * a value that changes while the button is held, as a slider's.
     */
    public void checkClickListeners() {
        this.onPress.onPress(this);
    }

    public void setEnabled(boolean enabled) {
        this.field_146124_l = enabled;
    }

    public boolean isActive() {
        return this.field_146124_l;
    }

    public boolean isVisible() {
        return this.field_146125_m;
    }

    public void setVisible(boolean visible) {
        this.field_146125_m = visible;
    }

    public boolean isHovered() {
        return this.field_146123_n;
    }

    public void setHovered(boolean hovered) {
        this.field_146123_n = hovered;
    }

    public boolean isHoveredOrFocused() {
        // setHovered is overwritten from the mouse on every draw, so a hover look that must last
        // is held in the separate drawHovered flag.
        return this.field_146123_n || this.drawHovered;
    }

    public void drawHovered(boolean drawHovered) {
        this.drawHovered = drawHovered;
    }

    public IChatComponent getMessage() {
        return message;
    }

    public void setMessage(IChatComponent message) {
        this.message = message;
        // Drawing and fitWidth read field_146126_j, so it is kept in step with the message. The
        // width is not refitted to the new label.
        this.field_146126_j = message.func_150254_d();
    }

    public void setTooltip(String... tooltip) {
        // The lines are copied into a new list. A call with no arguments leaves an empty tooltip
        // rather than none.
        this.tooltip = new ArrayList<>(Arrays.asList(tooltip));
    }

    /**
     * The tooltip lines wrapped to 200 px, an escaped "\\n" breaking a line; empty when there is
     * none.
     */
    @Override
    public List<String> getWrappedTooltip() {
        final List<String> lines = new ArrayList<>();
        if (tooltip != null) {
            for (String line : tooltip) {
                // The two characters backslash and n become a real line break before wrapping, so
                // the wrapper also breaks there.
                lines.addAll(fontRenderer.func_78271_c(line.replace("\\n", "\n"), TOOLTIP_WIDTH));
            }
        }
        return lines;
    }

    @Override
    public boolean isTooltipHovered(int mouseX, int mouseY) {
        // A hidden button never shows its tooltip, even with the mouse over its bounds.
        return isVisible() && isMouseOver(mouseX, mouseY);
    }

    /**
     * The bounds include the left and top edges but not the right and bottom ones.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        // For example, x 10 and width 20 cover 10 up to but not including 30.
        return mouseX >= field_146128_h && mouseY >= field_146129_i && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }

    public void setWidth(int width) {
        this.field_146120_f = width;
    }

    public void setHeight(int height) {
        this.field_146121_g = height;
    }

    public void setPosition(int x, int y) {
        setPosX(x);
        setPosY(y);
    }

    /**
     * Fits the width to the label plus WIDTH_PAD.
     */
    public void fitWidth(FontRenderer fontRenderer) {
        // The label is measured as it is now. A later setMessage does not resize the button.
        this.field_146120_f = fontRenderer.func_78256_a(this.field_146126_j) + WIDTH_PAD;
    }

    /**
     * Just the label: one text line high, fitted to the label, and no background.
     */
    public void setTextOnly(FontRenderer fontRenderer) {
        // One line of text plus a pixel.
        setHeight(fontRenderer.field_78288_b + 1);
        fitWidth(fontRenderer);
        setDrawBackground(false);
    }

    public void drawUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setDefaultStyle(boolean defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setRenderSolidBackground(boolean renderSolidBackground) {
        this.renderSolidBackground = renderSolidBackground;
    }

    public void setHorizontalAlignment(DrawUtil.HAlign horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public int getRightX() {
        return getX() + jmGetWidth();
    }

    public int getCenterX() {
        // Integer division rounds down: width 21 gives x + 10.
        return getX() + jmGetWidth() / 2;
    }

    public int getMiddleY() {
        return getY() + getHeight() / 2;
    }

    /**
     * Places the button so its right edge is at x.
     */
    public void leftOf(int x) {
        // This uses the current width, so set the width before calling it.
        setPosX(x - jmGetWidth());
    }

    /**
     * Places the button so its top is at y.
     */
    public void below(int y) {
        setPosY(y);
    }

    /**
     * The label colour: grey while inactive; yellow (vanilla) or white (the mod's style) while
     * hovered; otherwise light grey.
     */
    public int getLabelColor() {
        if (!isActive()) {
            return 0xA0A0A0;
        }
        if (isHoveredOrFocused()) {
            return defaultStyle ? 0xFFFFA0 : 0xFFFFFF;
        }
        return 0xE0E0E0;
    }

    /**
     * Draws the button while visible: its background (the vanilla texture, or a flat fill with
     * setRenderSolidBackground), then renderBg, then the label, underlined while hovered when
     * drawUnderline is set.
     */
    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!isVisible()) {
            return;
        }
        // Hover is recomputed from the mouse each frame, before the background and label colour
        // read it.
        setHovered(isMouseOver(mouseX, mouseY));
        if (drawBackground) {
            if (renderSolidBackground) {
                final RenderContext ctx = RenderBackends.get().context(null);
                // Lighter fill only while hovered and active; 0.9 alpha.
                DrawUtil.drawRectangle(ctx, getX(), getY(), jmGetWidth(), getHeight(), isHoveredOrFocused() && isActive() ? 0x404040 : 0x101010, 0.9F);
            } else {
                // Row 46 of widgets.png is the inactive button, 66 the normal one, 86 the hovered.
                final int textureV = isActive() ? (isHoveredOrFocused() ? 86 : 66) : 46;
                // The 200x20 region of the texture is drawn with borders of 2 (top), 3 (bottom), 2
                // and 2 kept unstretched, so any width or height keeps its edges.
                GuiUtils.drawContinuousTexturedBox(field_146122_a, getX(), getY(), 0, textureV, jmGetWidth(), getHeight(), 200, 20, 2, 3, 2, 2, field_73735_i);
            }
        }
        renderBg(mc, mouseX, mouseY);
        // The colour reflects the hover state set above in this same frame.
        renderString(fontRenderer, getLabelColor());
    }

    /**
     * Drawn over the background and under the label; nothing here.
     */
    protected void renderBg(Minecraft mc, int mouseX, int mouseY) {
    }

    /**
     * Draws the label placed by horizontalAlignment, centred vertically.
     */
    public void renderString(FontRenderer font, int color) {
        final int labelWidth = font.func_78256_a(this.field_146126_j);
        final int labelX = switch (horizontalAlignment) {
            // A 6 px inset, half WIDTH_PAD. For a fitted button, a 40 px label in a 52 px button,
            // Center gives x + 26 - 20 = x + 6, the same as Left.
            case Left -> getX() + WIDTH_PAD / 2;
            case Center -> getCenterX() - labelWidth / 2;
            case Right -> getRightX() - WIDTH_PAD / 2 - labelWidth;
        };
        // 8 is the text height taken here: a height of 20 puts the label at y + 6.
        final int labelY = getY() + (getHeight() - 8) / 2;
        font.func_78261_a(this.field_146126_j, labelX, labelY, color);
        if (underline && isHoveredOrFocused()) {
            // A one-pixel line just under the text. The high byte makes it opaque, since the label
            // colours carry no alpha.
            func_73734_a(labelX, labelY + 9, labelX + labelWidth, labelY + 10, 0xFF000000 | color);
        }
    }

    @Override
    public int getX() {
        return this.field_146128_h;
    }

    @Override
    public int getY() {
        return this.field_146129_i;
    }

    @Override
    public void setPosX(int x) {
        this.field_146128_h = x;
    }

    @Override
    public void setPosY(int y) {
        this.field_146129_i = y;
    }

    @Override
    public int jmGetWidth() {
        return this.field_146120_f;
    }

    @Override
    public int getHeight() {
        return this.field_146121_g;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        // The layout drawing path goes through the vanilla draw method with the running Minecraft
        // instance.
        func_146112_a(Minecraft.func_71410_x(), mouseX, mouseY);
    }

    public interface OnPress {
        void onPress(Button button);
    }
}
