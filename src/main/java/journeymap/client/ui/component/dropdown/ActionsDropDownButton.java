/*
 * Draws a dropdown button that sizes itself from its label text and paints a quarter-scale glyph
 * icon. When the selected entry is an image item, it also paints that item's picture inside the
 * button. setItems recomputes the pane width from the widest item label and resets the button
 * width. It then builds a fresh ScrollPaneScreen from the current X and panel location, so
 * position and buffer must already be set before it is called.
 */
package journeymap.client.ui.component.dropdown;

import java.util.List;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureAccess;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.screens.ScrollPaneScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;

/**
 * A dropdown button for showing actions
 */
public class ActionsDropDownButton extends DropDownButton {

    protected boolean matchPaneWidth = true;
    protected int maxHeight = 0;

    public ActionsDropDownButton(String title, Button.OnPress onPress) {
        super(title, onPress);
        setDrawBackground(false);
        setRenderSolidBackground(true);
        setDefaultStyle(false);
        // The buffer is the title width minus 25. For a 40px title this gives a buffer of 15, and
        // jmGetWidth then yields 40 + 15 + 10 = 65.
        setButtonBuffer((Minecraft.func_71410_x().field_71466_p.func_78256_a(title)) - 25);
        setHorizontalAlignment(DrawUtil.HAlign.Left);
    }

    @Override
    public void setItems(List<DropDownItem> items) {
        this.items = items;
        // The pane width is computed before the ScrollPaneScreen is built, because that
        // constructor receives it.
        paneWidth = getPaneWidth();
        field_146120_f = jmGetWidth();
        paneScreen = new ScrollPaneScreen(this, items, paneWidth,
            getPaneHeight(), getX(), getPanelLocation());
        paneScreen.setRenderSolidBackground(this.renderSolidBackground);
    }

    @Override
    public void func_146112_a(Minecraft minecraft, int mouseX, int mouseY) {
        super.func_146112_a(minecraft, mouseX, mouseY);
        RenderContext ctx = RenderBackends.get().context(null);

        int x = this.getX() + 5;
        if (this.horizontalAlignment == DrawUtil.HAlign.Left) {
            // With left alignment, the icon sits inside the right edge: right X, minus half the
            // pad, minus the label width, minus 10.
            x = this.getRightX() - WIDTH_PAD / 2 - fontRenderer.func_78256_a(this.getMessage().func_150260_c()) - 10;
        }
        // The glyph is drawn at 0.25 scale and centered vertically by shifting up half its scaled
        // height. Rotation applies only while visible.
        DrawUtil.drawClampedImage(ctx, glyphIcon, getLabelColor(), this.visible ? 0.8f : 1.0f, x, getMiddleY() - (((TextureAccess) glyphIcon).journeymap$getHeight() * 0.25f / 2f), 0.25f, visible ? (double) rotation : 0d);
        if (this.selected instanceof ImageDropDownItem) {
            ImageDropDownItem imageItem = ((ImageDropDownItem) selected);
            // The image's left edge sits at the button center, and its vertical position centers
            // it within the button height.
            imageItem.renderImage(getCenterX(), getY() + (field_146121_g >> 1) - (imageItem.getHeight() >> 1));
        }
    }

    @Override
    public int jmGetWidth() {
        // This has a side effect: it overwrites the stored width each time it is called.
        field_146120_f = fontRenderer.func_78256_a(this.getMessage().func_150260_c()) + buttonBuffer + 10;
        return field_146120_f;
    }

    public int getPaneWidth() {
        int paneWidth = 0;
        if (items != null) {
            FontRenderer fontRenderer = Minecraft.func_71410_x().field_71466_p;
            for (DropDownItem item : items) {
                // Each label's width plus buffer plus 10 is compared, and the widest wins. For a
                // widest label of 50 and a buffer of 15, this gives 75.
                paneWidth = Math.max(paneWidth, fontRenderer.func_78256_a(getLabel(item)) + buttonBuffer + 10);
            }
            // The buffer is added a second time, so the example above returns 90. An empty list
            // returns just the buffer.
            return paneWidth + buttonBuffer;
        } else {
            // With no items yet, the pane simply matches the button width.
            return field_146120_f;
        }
    }

    @Override
    public int getHeight() {
        return this.field_146121_g;
    }

    public void setMatchPaneWidth(boolean matchPaneWidth) {
        this.matchPaneWidth = matchPaneWidth;
    }

    public void setMaxHeight(int height) {
        this.maxHeight = height;
    }
}
