package journeymap.client.ui.component.popupscreenbutton;

import java.util.function.Supplier;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;

/**
 * A {@link PopupButton} that shows a sprite, tinted by its colour, instead of its label; the label
 * names the popup.
 */
public class ImagePopupButton<T> extends PopupButton<T> {
    private final ResourceLocation sprite;
    private final int color;

    public ImagePopupButton(int width, int height, ResourceLocation sprite, IChatComponent label, Supplier<PopupButtonScreen<T>> screen, PopupButtonScreen.OnClose<T> onClose) {
        this(width, height, sprite, 0xFFFFFF, label, screen, onClose);
    }

    public ImagePopupButton(int width, int height, ResourceLocation sprite, int color, IChatComponent label, Supplier<PopupButtonScreen<T>> screen, PopupButtonScreen.OnClose<T> onClose) {
        super(width, height, label, screen, onClose);
        this.sprite = sprite;
        this.color = color;
    }

    /**
     * The button's background with the sprite inset 1 px on every side; dimmed while inactive.
     */
    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        // The background is drawn first so the sprite lands on top of it.
        super.func_146112_a(mc, mouseX, mouseY);
        if (isVisible()) {
            // If there is no texture, only the background is drawn.
            final DynamicTexture texture = TextureCache.getTexture(sprite);
            if (texture != null) {
                // For example, a 20 by 20 button gets an 18 by 18 sprite at (x + 1, y + 1). The
                // sprite is drawn at opacity 0.4 while inactive.
                DrawUtil.drawQuad(RenderBackends.get().context(null), texture, color, isActive() ? 1.0F : 0.4F, getX() + 1, getY() + 1, jmGetWidth() - 2, getHeight() - 2, false, 0);
            }
        }
    }

    /**
     * The sprite stands for the label, which is not drawn.
     */
    @Override
    public void renderString(FontRenderer font, int color) {
    }
}
