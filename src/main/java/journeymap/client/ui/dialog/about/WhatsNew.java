/*
 * Vertical layout holding a title and a grid of buttons built from the splash message model, one
 * button per line, each running that line's action against the parent screen. The buttons are
 * created on the first visitWidgets call and then all set to the width of the widest one.
 * renderPanel paints a framed background sized from the layout's position and size.
 */
package journeymap.client.ui.dialog.about;

import java.awt.Color;
import java.util.function.Consumer;

import journeymap.client.io.FileHandler;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.widgets.StringWidget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class WhatsNew extends LinearLayout {

    protected final LinearLayout infoGrid;
    protected final GuiScreen parent;

    /**
     * Guards the deferred init so the buttons are added only once.
     */
    private boolean initialized = false;

    public WhatsNew(GuiScreen parent) {
        super(Orientation.VERTICAL, 4);

        addChild(new Title("jm.common.splash_whatisnew", Minecraft.func_71410_x().field_71466_p), LayoutSettings.defaults().alignHorizontallyCenter());
        // addChild returns the child, so the grid can be kept and filled later in init.
        infoGrid = addChild(LinearLayout.vertical(1));
        this.parent = parent;
    }

    @Override
    public void arrangeElements() {
        // The grid is arranged first, so its size is current when this layout positions it.
        infoGrid.arrangeElements();
        super.arrangeElements();
    }

    @Override
    public void visitWidgets(Consumer<LayoutElement> consumer) {
        // Buttons are built on the first visit rather than in the constructor, so the message
        // model is read only when the layout is first walked.
        if (!initialized) {
            init();
            initialized = true;
        }

        super.visitWidgets(consumer);
    }

    private void init() {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;

        SplashInfo info = FileHandler.getMessageModel(SplashInfo.class, "splash");
        int maxWidth = 0;

        // A missing model is replaced by a default SplashInfo instead of null.
        if (info == null) {
            info = new SplashInfo();
        }

        for (SplashInfo.Line line : info.lines) {
            // Pressing a button runs that line's action with the parent screen.
            InfoButton button = infoGrid.addChild(new InfoButton(new ChatComponentTranslation(line.label), font, this,(p) -> {
                line.invokeAction(parent);
            }), LayoutSettings.defaults().alignHorizontallyCenter());

            maxWidth = Math.max(maxWidth, button.jmGetWidth());
        }

        // Every grid button takes the widest width; for example, widths 60, 84 and 72 all become
        // 84.
        setWidths(maxWidth);
    }

    private void setWidths(int width) {
        infoGrid.visitWidgets(widget -> {
            if (widget instanceof Button) {
                ((Button) widget).setWidth(width);
            }
        });
    }

    public void renderPanel() {
        RenderContext ctx = RenderBackends.get().context(null);
        int h;
        int w;
        int y;
        int x;

        // The panel extends 5 pixels past the layout on every side, and the outer rectangle adds
        // one more pixel, forming a light border around a dark gradient.
        x = getX() - 5;
        y = getY() - 5;
        w = jmGetWidth() + 10;
        h = getHeight() + 10;

        DrawUtil.drawGradientRect(ctx, x - 1, y - 1, w + 2, h + 2, 0xc0c0c0, 0.8F, 0xc0c0c0, 0.8F);
        DrawUtil.drawGradientRect(ctx, x, y, w, h, 0x404040, 1F, 0, 1F);
    }

    private static class Title extends StringWidget {
        public Title(String key, FontRenderer font) {
            super(new ChatComponentTranslation(key)
                    .func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true))
                    , font);
        }
    }

    private static class InfoButton extends Button {

        protected Integer customBgHoverColor = new Color(100, 100, 100).getRGB();
        protected Integer labelColor = new Color(14737632).getRGB();
        protected Integer hoverLabelColor = new Color(16777120).getRGB();
        protected final WhatsNew parent;

        public InfoButton(IChatComponent message, FontRenderer font, WhatsNew parent, OnPress onPress) {
            // Button size is the label width plus 10 by the font's field_78288_b plus 5.
            super(font.func_78256_a(message.func_150260_c()) + 10, font.field_78288_b + 5, message, onPress);
            this.parent = parent;
        }

        @Override
        public void func_146112_a(Minecraft minecraft, int mouseX, int mouseY) {
            RenderContext ctx = RenderBackends.get().context(null);
            // Hover state is recomputed from the mouse on each draw using a half-open rectangle:
            // the left and top edges count as inside, the right and bottom edges do not.
            this.setHovered(mouseX >= this.getX() && mouseY >= this.getY() && mouseX < this.getX() + this.jmGetWidth() && mouseY < this.getY() + this.getHeight());
            if (this.isHoveredOrFocused()) {
                DrawUtil.drawRectangle(ctx, this.getX(), this.getY(), this.jmGetWidth(), this.getHeight(), this.customBgHoverColor, 0.5F);
            }


            Integer color = this.isHovered() ? hoverLabelColor : labelColor;
            // Text is centered horizontally, and (height - 8) / 2 centers an 8-pixel-tall line
            // vertically; the color switches while hovered.
            func_73732_a(minecraft.field_71466_p, this.getMessage().func_150260_c(), this.getX() + this.jmGetWidth() / 2, this.getY() + (this.getHeight() - 8) / 2, color);
        }
    }
}
