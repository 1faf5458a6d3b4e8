package journeymap.client.ui.theme;

import journeymap.api.v2.client.fullscreen.IThemeButton;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.buttons.Button;
import journeymap.common.properties.config.BooleanField;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

/**
 * A square icon button of the fullscreen map's toolbars, drawn in a theme. It has an on and an
 * off state, each with its own label (shown as its tooltip); with a field, the state is the
 * field's value. A press runs the OnPress.
 */
public class ThemeButton extends Button implements IThemeButton {
    private static final int SIZE = 20;

    protected final Theme theme;
    protected final String labelOn;
    protected final String labelOff;
    protected final ResourceLocation icon;
    protected final BooleanField field;
    /**
     * Starts on, unless a field gives the state.
     */
    protected boolean toggled = true;

    public ThemeButton(Theme theme, String label, ResourceLocation icon, OnPress onPress) {
        this(theme, label, label, icon, null, onPress);
    }

    /**
     * @param field the setting the on/off state is kept in, or null for none
     */
    public ThemeButton(Theme theme, String labelOn, String labelOff, ResourceLocation icon, BooleanField field, OnPress onPress) {
        super(SIZE, SIZE, labelOn, onPress);
        this.theme = theme;
        this.labelOn = labelOn;
        this.labelOff = labelOff;
        this.icon = icon;
        this.field = field;
        if (field != null) {
            // The field's value is read only here.
            this.toggled = field.get();
        }
        updateLabel();
    }

    public boolean getToggled() {
        return toggled;
    }

    /**
     * Sets the state, and the field's value when there is a field.
     */
    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        if (field != null) {
            // Keeps the field matching the state.
            field.set(toggled);
        }
        updateLabel();
    }

    private void updateLabel() {
        setTooltip(toggled ? labelOn : labelOff);
    }

    /**
     * The button's background with its icon over it, dimmed while off.
     */
    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        super.func_146112_a(mc, mouseX, mouseY);
        final DynamicTexture texture = TextureCache.getTexture(icon);
        if (isVisible() && texture != null) {
            // Inset 2 on each side, so a 20 button shows a 16 icon, white while on and grey while
            // off. With no texture only the background is drawn.
            DrawUtil.drawQuad(RenderBackends.get().context(null), texture, toggled ? 0xFFFFFF : 0x808080, 1F, getX() + 2, getY() + 2, jmGetWidth() - 4, getHeight() - 4, false, 0);
        }
    }

    /**
     * The icon stands for the label, which shows as the tooltip.
     */
    @Override
    public void renderString(FontRenderer font, int color) {
    }
}
