/*
 * A popup button that draws a single textured image, optionally tinted, at a fixed size. The image
 * location and tint can be changed after construction, and each draw looks the texture up again by
 * its current location, so changes show on the next frame. Opening the popup and sending back its
 * result of type T are handled by the parent class through the screen supplier and the onClose
 * callback.
 */
package journeymap.client.ui.component.popupscreenbutton.imageselect;

import java.util.function.Supplier;

import journeymap.client.cartography.color.RGB;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.popupscreenbutton.PopupButton;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;

public class ImageSelectButton<T> extends PopupButton<T> {

    private ResourceLocation location;
    private int color;
    private boolean blur;
    private final int imageWidth;
    private final int imageHeight;

    public ImageSelectButton(int width, int height, int imageWidth, int imageHeight, ResourceLocation location, Integer color, IChatComponent title, boolean blur, Supplier<PopupButtonScreen<T>> screen, PopupButtonScreen.OnClose<T> onClose) {
        super(width, height, new ChatComponentText(""), screen, onClose);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.location = location;
        // -1 is the default when no colour is given; a non-null colour replaces it below.
        this.color = -1;
        this.blur = blur;
        if (color != null) {
            // The colour goes through RGB.floats with 255f and back through RGB.toInteger before
            // it is stored.
            this.color = RGB.toInteger(RGB.floats(color, 255f));
        }
    }

    public void setColor(int color) {
        // Stored as given, without the conversion the constructor applies.
        this.color = color;
    }

    public void setLocation(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        super.func_146112_a(mc, mouseX, mouseY);

        // The texture is looked up by location on every frame, not cached in a field, so a new
        // location from setLocation takes effect straight away.
        DynamicTexture tex = TextureCache.getTexture(location);
        final RenderContext ctx = RenderBackends.get().context(null);
        // The image is offset by one eighth of its own size (a right shift by 3) and drawn at full
        // imageWidth by imageHeight. For example, a 16x16 image is drawn at (x + 2, y + 2). The
        // button's own width and height are not used here.
        DrawUtil.drawQuad(ctx,
            tex,
            color,
            1f,
            getX() + (imageWidth >> 3),
            getY() + (imageHeight >> 3),
            imageWidth,
            imageHeight,
            false,
            0.0,
            blur
        );
    }
}
