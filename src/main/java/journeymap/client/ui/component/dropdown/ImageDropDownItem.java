/*
 * Shows a texture in a dropdown entry instead of text. The constructor uses an empty label and
 * sizes the item to the texture. Drawing centers the image horizontally within the item's width.
 * renderImage can also be called from outside to draw the image at any point, as the actions
 * button does for its selected item.
 */
package journeymap.client.ui.component.dropdown;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.buttons.Button;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * Allows dropdown items with an image
 */
public class ImageDropDownItem extends DropDownItem {
    private final int textureWidth;
    private final int textureHeight;
    private boolean blur = false;
    private DynamicTexture texture;
    /**
     * This is the default tint passed to drawQuad until setColor replaces it.
     */
    private int color = -1;

    public ImageDropDownItem(SelectableParent parent, Object id, DynamicTexture texture, int textureWidth, int textureHeight, Button.OnPress onPress, String... toolTip) {
        super(parent, id, true, "", onPress);
        setTooltip(toolTip);
        this.textureHeight = textureHeight;
        this.textureWidth = textureWidth;
        this.texture = texture;
        setWidth(textureWidth);
        setHeight(textureHeight);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ImageDropDownItem setBlur() {
        blur = true;
        return this;
    }

    @Override
    public void func_146112_a(Minecraft minecraft, int x, int y) {
        // The mouse coordinates are ignored. For an item 100 wide and a texture 40 wide, the image
        // starts at X + 50 - 20 = X + 30.
        renderImage(this.getX() + (field_146120_f >> 1) - (textureWidth >> 1), this.getY());
    }

    public void renderImage(int x, int y) {
        RenderContext ctx = RenderBackends.get().context(null);
        // The texture is drawn at its full stored size with opacity 1 and no rotation.
        DrawUtil.drawQuad(ctx, texture, this.color, 1f, x, y, textureWidth, textureHeight, false, 0D, false);
    }

    public void setColor(int color) {
        this.color = color;
    }
}
