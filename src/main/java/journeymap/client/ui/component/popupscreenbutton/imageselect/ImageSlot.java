/*
 * An image widget for one icon in the selection grid. It takes its texture from the texture cache,
 * falling back to the waypoint texture when the icon has none, and holds an optional search alias
 * checked by matchesSearch. When outlined it draws two rings around itself, and setImage lets the
 * preview swap its icon in place.
 */
package journeymap.client.ui.component.popupscreenbutton.imageselect;

import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.widgets.ColoredImageWidget;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public class ImageSlot extends ColoredImageWidget.Image implements Comparable<ImageSlot> {
    private ResourceLocation image;
    private String searchAlias;
    private final boolean tintable;

    protected ImageSlot(ResourceLocation image, int width, int height, boolean tintable, int color) {
        // The color is applied only when the slot is tintable; otherwise -1 is passed.
        super(0, 0, width, height, resolveTexture(image), width, height, tintable ? color : -1, false);
        this.image = image;
        this.tintable = tintable;
        setActive(true);

        setTooltip(new ChatComponentText(image.toString()));
    }

    private static DynamicTexture resolveTexture(ResourceLocation image) {
        var texture = TextureCache.getTexture(image);
        return texture != null ? texture : TextureCache.getTexture(TextureCache.Waypoint);
    }

    public ResourceLocation getImage() {
        return image;
    }

    public boolean isTintable() {
        return tintable;
    }

    /**
     * Returns the last path segment; for example, "icons/flag.png" gives "flag.png", and a path
     * with no slash is returned whole.
     */
    public String fileName() {
        String[] pathParts = this.image.func_110623_a().split("/");
        return pathParts[pathParts.length - 1];
    }

    public void setSearchAlias(String searchAlias) {
        this.searchAlias = searchAlias;
    }

    /**
     * lowerQuery must already be lowercase. The alias is checked only when the file name does not
     * match.
     */
    public boolean matchesSearch(String lowerQuery) {
        if (fileName().toLowerCase().contains(lowerQuery)) {
            return true;
        }

        return searchAlias != null && searchAlias.toLowerCase().contains(lowerQuery);
    }

    @Override
    public int compareTo(@NotNull ImageSlot o) {
        // Compares full location strings, while the grid itself is sorted by fileName.
        return this.image.toString().compareTo(o.image.toString());
    }

    @Override
    protected void drawOutline(RenderContext ctx, int mouseX, int mouseY, float partialTick) {
        // Light ring 2 pixels out, then a darker ring 1 pixel out drawn over it; a 16x16 image
        // gets a 20x20 light frame and an 18x18 dark one.
        DrawUtil.drawRectangle(ctx, getX() - 2, getY() - 2, jmGetWidth() + 4, getHeight() + 4, 0xC0C0C0, 0.7f);
        DrawUtil.drawRectangle(ctx, getX() - 1, getY() - 1, jmGetWidth() + 2, getHeight() + 2, 0x404040, 0.9f);
    }

    public void setImage(ResourceLocation image) {
        this.image = image;
        // The texture and the tooltip are both refreshed, so the preview shows the new icon's
        // location.
        super.setTexture(resolveTexture(image));
        setTooltip(new ChatComponentText(image.toString()));
    }
}
