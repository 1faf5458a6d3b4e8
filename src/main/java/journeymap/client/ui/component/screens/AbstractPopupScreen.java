/*
 * Base for popup screens that lay out widgets in one vertical LinearLayout, center it, and draw it
 * over a dimmed backdrop and a padded panel. Subclasses add elements to layout, register them with
 * addRenderable, then call repositionElements. renderLayoutElements draws the registered elements
 * in order and picks at most one hovered tooltip per pass. GuiButton entries are also kept in
 * field_146292_n, and func_146284_a hands a pressed Button to its onPress.
 */
package journeymap.client.ui.component.screens;

import java.util.ArrayList;
import java.util.List;

import journeymap.api.v2.client.ui.component.LayeredScreen;
import journeymap.client.render.GlStateManager;
import journeymap.client.ui.GuiUtils;
import journeymap.client.ui.component.TooltipProvider;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.client.ui.component.layouts.LinearLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.util.IChatComponent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public abstract class AbstractPopupScreen extends LayeredScreen {
    protected FontRenderer fontRenderer = Minecraft.func_71410_x().field_71466_p;
    /**
     * Margin added on each side of the layout when the panel is drawn.
     */
    protected static final int PANEL_PADDING = 18;
    protected static final int CONTENT_SPACING = 6;
    private static final int DIM_TOP = 0xC0101010;
    private static final int DIM_BOTTOM = 0xD0101010;

    /**
     * Children are stacked vertically with CONTENT_SPACING pixels between them.
     */
    protected final LinearLayout layout = LinearLayout.vertical(CONTENT_SPACING);
    /**
     * Sets the draw order for renderLayoutElements, separate from field_146292_n, which gets only
     * the GuiButton subset.
     */
    private final List<LayoutElement> jmRenderables = new ArrayList<>();
    /**
     * Cleared and refilled on every renderLayoutElements pass, so it only reflects the current
     * frame.
     */
    private List<String> hoveredButtonTooltip;
    /**
     * When true, renderLayoutElements leaves the tooltip undrawn and it appears only if
     * drawHoveredButtonTooltip is called afterward.
     */
    protected boolean deferButtonTooltip = false;

    protected AbstractPopupScreen(IChatComponent component)
    {
        super(component);
    }

    protected void addRenderable(LayoutElement element) {
        jmRenderables.add(element);
        if (element instanceof GuiButton)
            field_146292_n.add((GuiButton)element);
    }

    protected void clearRenderables() {
        jmRenderables.clear();
        field_146292_n.clear();
    }

    protected void renderLayoutElements(int mouseX, int mouseY, float partialTick) {
        hoveredButtonTooltip = null;
        for (LayoutElement element : jmRenderables) {
            element.render(mouseX, mouseY, partialTick);
            // The first hovered TooltipProvider in list order wins; later ones are still rendered
            // but their tooltips are ignored.
            if (hoveredButtonTooltip == null && element instanceof TooltipProvider) {
                TooltipProvider provider = (TooltipProvider)element;
                if (provider.isTooltipHovered(mouseX, mouseY)) {
                    hoveredButtonTooltip = provider.getWrappedTooltip();
                }
            }

        }
        if (!deferButtonTooltip) {
            drawHoveredButtonTooltip(mouseX, mouseY);
        }
    }

    protected void drawHoveredButtonTooltip(int mouseX, int mouseY) {
        if (hoveredButtonTooltip != null && !hoveredButtonTooltip.isEmpty()) {
            renderWrappedToolTip(hoveredButtonTooltip, mouseX, mouseY, fontRenderer);
        }
    }

    protected void renderWrappedToolTip(List<String> tooltip, int mouseX, int mouseY, FontRenderer fontRenderer) {
        // Drawing happens only while field_71462_r of the Minecraft instance is this screen.
        if (!tooltip.isEmpty() && Minecraft.func_71410_x().field_71462_r == this) {
            GL11.glDisable(GL12.GL_RESCALE_NORMAL);
            RenderHelper.func_74518_a();
            GlStateManager.disableLighting();
            GlStateManager.disableDepth();
            int maxLineWidth = 0;

            for(String line : tooltip) {
                int lineWidth = fontRenderer.func_78256_a(line);
                // When func_78260_a() is true each width is widened by 1.25, rounded up, before
                // taking the maximum.
                if (fontRenderer.func_78260_a()) {
                    lineWidth = (int)Math.ceil((double)lineWidth * 1.25);
                }

                if (lineWidth > maxLineWidth) {
                    maxLineWidth = lineWidth;
                }
            }

            int drawX = mouseX + 12;
            int drawY = mouseY - 12;
            int boxHeight = 8;
            // One line is 8 high; each further line adds 10 plus a 2-pixel gap after the first, so
            // three lines give 8 + 2 + 20 = 30.
            if (tooltip.size() > 1) {
                boxHeight += 2 + (tooltip.size() - 1) * 10;
            }

            // A box that would cross the right edge moves to the left of the cursor: with mouseX
            // 300, width 50 and screen edge 320, drawX goes from 312 to 234.
            if (drawX + maxLineWidth > this.field_146294_l) {
                drawX -= 28 + maxLineWidth;
            }

            // Pulled up so the box plus a 6-pixel margin ends at the bottom edge.
            if (drawY + boxHeight + 6 > this.field_146295_m) {
                drawY = this.field_146295_m - boxHeight - 6;
            }

            // Both depth values go to 300 for the tooltip and are set to 0 at the end, not to
            // whatever they held before.
            this.field_73735_i = 300.0F;
            field_146296_j.field_77023_b = 300.0F;
            int backgroundColor = -267386864;
            func_73733_a(drawX - 3, drawY - 4, drawX + maxLineWidth + 3, drawY - 3, backgroundColor, backgroundColor);
            func_73733_a(drawX - 3, drawY + boxHeight + 3, drawX + maxLineWidth + 3, drawY + boxHeight + 4, backgroundColor, backgroundColor);
            func_73733_a(drawX - 3, drawY - 3, drawX + maxLineWidth + 3, drawY + boxHeight + 3, backgroundColor, backgroundColor);
            func_73733_a(drawX - 4, drawY - 3, drawX - 3, drawY + boxHeight + 3, backgroundColor, backgroundColor);
            func_73733_a(drawX + maxLineWidth + 3, drawY - 3, drawX + maxLineWidth + 4, drawY + boxHeight + 3, backgroundColor, backgroundColor);
            int borderColor = 1347420415;
            // Halves each of the three low byte channels of the border color while keeping its top
            // byte.
            int borderColorFade = (borderColor & 0xFEFEFE) >> 1 | borderColor & -16777216;
            func_73733_a(drawX - 3, drawY - 3 + 1, drawX - 3 + 1, drawY + boxHeight + 3 - 1, borderColor, borderColorFade);
            func_73733_a(drawX + maxLineWidth + 2, drawY - 3 + 1, drawX + maxLineWidth + 3, drawY + boxHeight + 3 - 1, borderColor, borderColorFade);
            func_73733_a(drawX - 3, drawY - 3, drawX + maxLineWidth + 3, drawY - 3 + 1, borderColor, borderColor);
            func_73733_a(drawX - 3, drawY + boxHeight + 2, drawX + maxLineWidth + 3, drawY + boxHeight + 3, borderColorFade, borderColorFade);


            for(int i = 0; i < tooltip.size(); ++i) {
                String line = tooltip.get(i);

                // Lines are right-aligned against maxLineWidth here, using a 1.1 widening instead
                // of the 1.25 used when measuring.
                if (fontRenderer.func_78260_a()) {
                    int lineWidth = (int)Math.ceil(fontRenderer.func_78256_a(line) * 1.1);
                    fontRenderer.func_78261_a(line, drawX + maxLineWidth - lineWidth, drawY, -1);
                } else {
                    fontRenderer.func_78261_a(line, drawX, drawY, -1);
                }

                // Matches the extra 2 pixels counted in boxHeight.
                if (i == 0) {
                    drawY += 2;
                }

                drawY += 10;
            }

            this.field_73735_i = 0.0F;
            field_146296_j.field_77023_b = 0.0F;
            GlStateManager.enableLighting();
            GlStateManager.enableDepth();
            RenderHelper.func_74519_b();
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        }
    }

    @Override
    protected void func_146284_a(GuiButton button)
    {
        // Only Button instances react; other GuiButton types are ignored.
        if (button instanceof Button)
            ((Button)button).onPress();
    }

    @Override
    public void renderPopupScreenBackground(int mouseX, int mouseY, float partialTick)
    {
        func_73733_a(0, 0, field_146294_l, field_146295_m, DIM_TOP, DIM_BOTTOM);
        // The panel wraps the layout with PANEL_PADDING on every side: a 120 by 60 layout at (100,
        // 50) gives a 156 by 96 panel at (82, 32).
        drawPopupPanel(layout.getX() - PANEL_PADDING, layout.getY() - PANEL_PADDING, layout.jmGetWidth() + PANEL_PADDING * 2, layout.getHeight() + PANEL_PADDING * 2);
    }

    protected void drawPopupPanel(int x, int y, int width, int height)
    {
        GuiUtils.drawPopupPanel(x, y, width, height);
    }

    protected void drawDimBackground()
    {
        func_73733_a(0, 0, field_146294_l, field_146295_m, DIM_TOP, DIM_BOTTOM);
    }

    protected void repositionElements()
    {
        // Arrangement runs before centering, so the centering step works on the layout after its
        // children are placed.
        layout.arrangeElements();
        FrameLayout.centerInRectangle(layout, 0, 0, field_146294_l, field_146295_m);
    }

}
