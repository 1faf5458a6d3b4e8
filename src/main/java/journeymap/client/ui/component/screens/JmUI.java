package journeymap.client.ui.component.screens;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.TooltipProvider;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.client.ui.component.layouts.LinearLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Base for the mod's full screens: a title in a 36 px header, a content layout under it, and a
 * footer layout centred in the bottom 30 px. A subclass fills the two layouts in func_73866_w_
 * after calling super; once it has, every widget in them is registered for drawing (buttons also
 * for presses) and the layouts are placed. Closing returns to the screen that opened this one.
 */
public abstract class JmUI extends GuiScreen {
    protected static final int HEADER_HEIGHT = 36;
    protected static final int FOOTER_HEIGHT = 30;

    protected final String title;
    protected final boolean showHeader;
    protected FontRenderer fontRenderer = Minecraft.func_71410_x().field_71466_p;
    /**
     * The screens to return to, the one that opened this screen on top.
     */
    protected final Stack<GuiScreen> returnDisplayStack = new Stack<>();
    protected LinearLayout contentLayout = LinearLayout.vertical(4);
    protected LinearLayout footerLayout = LinearLayout.horizontal(4);
    /**
     * Whether the screen is dimmed behind its widgets.
     */
    protected boolean renderBackground = true;
    /**
     * When true, the subclass draws the hovered widget's tooltip itself, with
     * drawHoveredButtonTooltip.
     */
    protected boolean deferButtonTooltip = false;
    private final List<LayoutElement> jmRenderables = new ArrayList<>();
    private List<String> hoveredTooltip;

    /**
     * @param showHeader whether the title is drawn in the header
     * @param returnDisplay the screen to return to on close, or null to close to the game
     */
    public JmUI(String title, boolean showHeader, GuiScreen returnDisplay) {
        this.title = title;
        this.showHeader = showHeader;
        // Copy first, then push, so the opener ends up on top.
        if (returnDisplay instanceof JmUI) {
            this.returnDisplayStack.addAll(((JmUI) returnDisplay).returnDisplayStack);
        }
        if (returnDisplay != null) {
            this.returnDisplayStack.push(returnDisplay);
        }
    }

    /**
     * Starts with empty layouts and nothing registered.
     */
    @Override
    public void func_73866_w_() {
        // Cleared so that building again does not keep old widgets or register new ones twice.
        jmRenderables.clear();
        field_146292_n.clear();
        contentLayout = LinearLayout.vertical(4);
        footerLayout = LinearLayout.horizontal(4);
    }

    /**
     * Builds the screen (func_73866_w_), then registers the layouts' widgets and places them.
     */
    @Override
    public void func_146280_a(Minecraft mc, int width, int height) {
        // The subclass has filled the layouts by the time super returns, so their widgets can be
        // registered now.
        super.func_146280_a(mc, width, height);
        contentLayout.visitWidgets(this::addRenderable);
        footerLayout.visitWidgets(this::addRenderable);
        repositionElements();
    }

    /**
     * Builds the screen again at its size.
     */
    protected void rebuildWidgets() {
        func_146280_a(field_146297_k, field_146294_l, field_146295_m);
    }

    /**
     * Draws the element every frame; a button also takes presses.
     */
    protected void addRenderable(LayoutElement element) {
        // An element visited again, for example on a rebuild, is still drawn and pressed only
        // once.
        if (!jmRenderables.contains(element)) {
            jmRenderables.add(element);
            if (element instanceof GuiButton) {
                field_146292_n.add((GuiButton) element);
            }
        }
    }

    /**
     * The content goes centred under the header, the footer centred in the bottom 30 px.
     */
    protected void repositionElements() {
        contentLayout.arrangeElements();
        // Centred horizontally. For example, width 300 with a 120 px layout gives x = 90.
        contentLayout.setPosX((field_146294_l - contentLayout.jmGetWidth()) / 2);
        contentLayout.setPosY(HEADER_HEIGHT);
        footerLayout.arrangeElements();
        // Centres the footer both ways in the strip from height − 30 to the bottom.
        FrameLayout.centerInRectangle(footerLayout, 0, field_146295_m - FOOTER_HEIGHT, field_146294_l, FOOTER_HEIGHT);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        if (renderBackground) {
            func_73733_a(0, 0, field_146294_l, field_146295_m, 0xC0101010, 0xD0101010);
        }
        if (showHeader) {
            // y = (36 − 8) / 2 = 14.
            func_73732_a(fontRenderer, title, field_146294_l / 2, (HEADER_HEIGHT - 8) / 2, 0xFFFFFF);
        }
        drawContentBackground(mouseX, mouseY, partialTicks);
        // Reset every frame so a tooltip disappears once nothing is hovered.
        hoveredTooltip = null;
        // Iterates over a copy, so a render that registers more elements does not break the loop.
        for (LayoutElement element : new ArrayList<>(jmRenderables)) {
            element.render(mouseX, mouseY, partialTicks);
            // The first hovered provider in registration order wins.
            if (hoveredTooltip == null && element instanceof TooltipProvider && ((TooltipProvider) element).isTooltipHovered(mouseX, mouseY)) {
                hoveredTooltip = ((TooltipProvider) element).getWrappedTooltip();
            }
        }
        if (!deferButtonTooltip) {
            drawHoveredButtonTooltip(mouseX, mouseY);
        }
    }

    /**
     * Drawn after the background and before the widgets; nothing here.
     */
    protected void drawContentBackground(int mouseX, int mouseY, float partialTicks) {
    }

    protected void drawHoveredButtonTooltip(int mouseX, int mouseY) {
        if (hoveredTooltip != null && !hoveredTooltip.isEmpty()) {
            renderWrappedToolTip(hoveredTooltip, mouseX, mouseY, fontRenderer);
        }
    }

    protected void renderWrappedToolTip(List<String> tooltip, int mouseX, int mouseY, FontRenderer fontRenderer) {
        if (!tooltip.isEmpty()) {
            func_146283_a(tooltip, mouseX, mouseY);
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button instanceof Button) {
            ((Button) button).onPress();
        }
    }

    /**
     * Escape returns to the screen before.
     */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // Other keys are ignored; super is not called.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            closeAndReturn();
        }
    }

    /**
     * Opens the screen this one was opened from, or closes to the game.
     */
    public void closeAndReturn() {
        // peek, not pop: the stack is left as it is.
        field_146297_k.func_147108_a(returnDisplayStack.isEmpty() ? null : returnDisplayStack.peek());
    }

    /**
     * A one-pixel light frame just inside the rectangle.
     */
    protected void outline(int x, int y, int width, int height) {
        // The side lines skip the corner pixels, so no pixel is drawn twice at 0.8 opacity.
        final RenderContext ctx = RenderBackends.get().context(null);
        DrawUtil.drawRectangle(ctx, x, y, width, 1, 0xC0C0C0, 0.8F);
        DrawUtil.drawRectangle(ctx, x, y + height - 1, width, 1, 0xC0C0C0, 0.8F);
        DrawUtil.drawRectangle(ctx, x, y + 1, 1, height - 2, 0xC0C0C0, 0.8F);
        DrawUtil.drawRectangle(ctx, x + width - 1, y + 1, 1, height - 2, 0xC0C0C0, 0.8F);
    }

    /**
     * The mouse position in the screen's coordinates.
     */
    protected Point2D.Double getMousePos() {
        // LWJGL reports display pixels with y counted from the bottom. The value is scaled to
        // screen units, then y is flipped and reduced by 1. For example, a raw y of 0 on a
        // 240-tall screen gives 239.
        final double x = Mouse.getX() * field_146294_l / (double) field_146297_k.field_71443_c;
        final double y = field_146295_m - Mouse.getY() * field_146295_m / (double) field_146297_k.field_71440_d - 1;
        return new Point2D.Double(x, y);
    }

    public Minecraft getMinecraft() {
        return field_146297_k;
    }

    public FontRenderer getFontRenderer() {
        return fontRenderer;
    }
}
