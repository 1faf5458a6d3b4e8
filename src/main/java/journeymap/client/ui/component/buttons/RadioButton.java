/*
 * Draws radio choices as square boxes with the mod's own fill rectangles instead of the vanilla
 * button texture, reading the selected state on every draw. The base class sizes its box from the
 * smaller of its width and height, and draws no label. TextRadioButton keeps that box size, then
 * widens itself to fit the label beside it. ImageRadioButton holds a separately built image widget
 * that callers fetch and place.
 */
package journeymap.client.ui.component.buttons;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.widgets.ColoredImageWidget;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;

/**
 * A small round choice box, filled while selected. A press only runs the OnPress; the group it
 * belongs to sets the states.
 */
public class RadioButton extends Button {
    /**
     * Pixels between the box and the label in TextRadioButton.
     */
    private static final int LABEL_GAP = 3;

    /**
     * Set by the constructor and setState, and read on every draw, so a change shows on the next
     * frame.
     */
    protected boolean state;

    public RadioButton(int width, int height, IChatComponent label, boolean state, OnPress onPress) {
        super(width, height, label, onPress);
        this.state = state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * The box: a grey frame (lighter while hovered) around a dark square, with a light dot while
     * selected.
     */
    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!isVisible()) {
            return;
        }
        // Hover is recomputed each frame from isMouseOver's bounds, which include the left and top
        // edges only; the frame lightens only while the button is also active.
        setHovered(isMouseOver(mouseX, mouseY));
        // The box is square: a 20 by 11 button gives size 11, a 1 px frame, a 9 px dark square and
        // a 7 px dot inset by 2.
        final int size = Math.min(jmGetWidth(), getHeight());
        final RenderContext ctx = RenderBackends.get().context(null);
        DrawUtil.drawRectangle(ctx, getX(), getY(), size, size, isHovered() && isActive() ? 0xFFFFFF : 0xA0A0A0, 1.0F);
        DrawUtil.drawRectangle(ctx, getX() + 1, getY() + 1, size - 2, size - 2, 0x000000, 1.0F);
        if (state) {
            DrawUtil.drawRectangle(ctx, getX() + 2, getY() + 2, size - 4, size - 4, isActive() ? 0xFFFFFF : 0xA0A0A0, 1.0F);
        }
    }

    /**
     * A box with a label to its right; the button is as wide as both.
     */
    public static class TextRadioButton extends RadioButton {
        private final int boxSize;

        public TextRadioButton(int width, int height, IChatComponent label, boolean state, OnPress onPress) {
            super(width, height, label, state, onPress);
            // Taken from the sizes passed in, before setWidth replaces the width: width 10 and
            // height 12 give a 10 px box, and a width of 10 plus 3 plus the label width.
            this.boxSize = Math.min(width, height);
            setWidth(boxSize + LABEL_GAP + fontRenderer.func_78256_a(label.func_150254_d()));
            // At least one font line high, so the label fits.
            setHeight(Math.max(height, fontRenderer.field_78288_b));
        }

        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            if (!isVisible()) {
                return;
            }
            setHovered(isMouseOver(mouseX, mouseY));
            final RenderContext ctx = RenderBackends.get().context(null);
            DrawUtil.drawRectangle(ctx, getX(), getY(), boxSize, boxSize, isHovered() && isActive() ? 0xFFFFFF : 0xA0A0A0, 1.0F);
            DrawUtil.drawRectangle(ctx, getX() + 1, getY() + 1, boxSize - 2, boxSize - 2, 0x000000, 1.0F);
            if (state) {
                DrawUtil.drawRectangle(ctx, getX() + 2, getY() + 2, boxSize - 4, boxSize - 4, isActive() ? 0xFFFFFF : 0xA0A0A0, 1.0F);
            }
            // (boxSize - 8) / 2 centres 8 px glyphs on the box: an 11 px box puts the text 1 px
            // down.
            fontRenderer.func_78261_a(this.field_146126_j, getX() + boxSize + LABEL_GAP, getY() + (boxSize - 8) / 2, getLabelColor());
        }
    }

    /**
     * A box that goes with an image of the choice, placed beside it by the group's layout.
     */
    public static class ImageRadioButton extends RadioButton {
        private final ColoredImageWidget imageWidget;

        public ImageRadioButton(int width, int height, int textureWidth, int textureHeight, ResourceLocation image, boolean state, OnPress onPress) {
            super(width, height, new ChatComponentText(""), state, onPress);
            this.imageWidget = ColoredImageWidget.texture(textureWidth, textureHeight, TextureCache.getWaypointIcon(image), textureWidth, textureHeight, 0xFFFFFF, false);
        }

        public ColoredImageWidget getImageWidget() {
            return imageWidget;
        }
    }
}
