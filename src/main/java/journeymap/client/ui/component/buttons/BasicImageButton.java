/*
 * Image button that first draws a stretchable button background and then overlays a sprite. Both
 * the background row and the sprite are picked from whether the button is active and whether it is
 * hovered or focused. Every constructor funnels into the full constructor, which fills in
 * position, color, sprites, texture size and tooltip. The chained setters adjust how the sprite is
 * drawn after construction. A non-empty message becomes the tooltip, and no label text is drawn.
 */
package journeymap.client.ui.component.buttons;

import cpw.mods.fml.client.config.GuiUtils;

import journeymap.client.cartography.color.RGB;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.common.helper.JMResourceLocation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class BasicImageButton extends Button {

    protected final ResourceLocation spriteEnabled;
    protected final ResourceLocation spriteDisabled;
    protected final ResourceLocation spriteHighlighted;
    /**
     * Tint passed to drawQuad on every render; it stays -1, all bits set, unless a color is given.
     */
    protected int color;
    /**
     * Sprite draw size, which starts equal to the button size; the setters can make the sprite
     * smaller or larger than the button.
     */
    protected int texHeight;
    protected int texWidth;
    /**
     * Pixel offsets added to the button's position when the sprite is placed.
     */
    protected int yOffset = 0;
    protected int xOffset = 0;

    private static final ResourceLocation SPRITE_ENABLED = JMResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation SPRITE_DISABLED = JMResourceLocation.withDefaultNamespace("widget/button_disabled");
    private static final ResourceLocation SPRITE_HIGHLIGHTED = JMResourceLocation.withDefaultNamespace("widget/button_highlighted");

    public BasicImageButton(int x, int y, int width, int height, ResourceLocation spriteEnabled, ResourceLocation spriteDisabled, ResourceLocation spriteHighlighted, Button.OnPress onPress) {
        // An empty message means the full constructor sets no tooltip.
        this(x, y, width, height, spriteEnabled, spriteDisabled, spriteHighlighted, null, onPress, new ChatComponentText(""));
    }

    public BasicImageButton(int x, int y, int width, int height, ResourceLocation spriteEnabled, ResourceLocation spriteDisabled, ResourceLocation spriteHighlighted, Button.OnPress onPress, IChatComponent message) {
        this(x, y, width, height, spriteEnabled, spriteDisabled, spriteHighlighted, null, onPress, message);
    }

    /**
     * A null color keeps the default -1, while a given color is re-packed through RGB.floats and
     * RGB.toInteger before it is stored.
     */
    public BasicImageButton(int x, int y, int width, int height, ResourceLocation spriteEnabled, ResourceLocation spriteDisabled, ResourceLocation spriteHighlighted, @Nullable Integer color, Button.OnPress onPress, IChatComponent message) {
        super(width, height, message, onPress);
        this.setPosX(x);
        this.setPosY(y);
        this.color = -1;
        if (color != null) {
            this.color = RGB.toInteger(RGB.floats(color, 255f));
        }
        this.spriteEnabled = spriteEnabled;
        this.spriteDisabled = spriteDisabled;
        this.spriteHighlighted = spriteHighlighted;
        this.texHeight = height;
        this.texWidth = width;
        // The message may be null; a tooltip is set only when its formatted text is non-empty.
        if (message != null && !message.func_150254_d().isEmpty()) {
            this.setTooltip(new String[]{message.func_150254_d()});
        }
    }

    /**
     * Starts at 0,0, so the position must be set afterwards through setPosX and setPosY.
     */
    public BasicImageButton(int width, int height, ResourceLocation spriteEnabled, ResourceLocation spriteDisabled, ResourceLocation spriteHighlighted, @Nullable Integer color, Button.OnPress onPress, IChatComponent message) {
        this(0, 0, width, height, spriteEnabled, spriteDisabled, spriteHighlighted, color, onPress, message);
    }

    public BasicImageButton(int width, int height, ResourceLocation spriteEnabled, ResourceLocation spriteDisabled, ResourceLocation spriteHighlighted, Button.OnPress onPress, IChatComponent message) {
        this(0, 0, width, height, spriteEnabled, spriteDisabled, spriteHighlighted, null, onPress, message);
    }

    public BasicImageButton(int width, int height, ResourceLocation spriteEnabled, ResourceLocation spriteDisabled, ResourceLocation spriteHighlighted, Button.OnPress onPress) {
        this(0, 0, width, height, spriteEnabled, spriteDisabled, spriteHighlighted, null, onPress, new ChatComponentText(""));
    }

    /**
     * One sprite serves all three states, so only the background changes with state.
     */
    public BasicImageButton(int width, int height, ResourceLocation sprite, Button.OnPress onPress, IChatComponent message) {
        this(0, 0, width, height, sprite, sprite, sprite, null, onPress, message);
    }

    public BasicImageButton(int width, int height, ResourceLocation sprite, @Nullable Integer color, Button.OnPress onPress, IChatComponent message) {
        this(0, 0, width, height, sprite, sprite, sprite, color, onPress, message);
    }


    /**
     * Setters return this so they can be chained after construction.
     */
    public BasicImageButton setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }

    public BasicImageButton setXOffset(int xOffset) {
        this.xOffset = xOffset;
        return this;
    }

    public BasicImageButton setTexHeight(int texHeight) {
        this.texHeight = texHeight;
        return this;
    }

    public BasicImageButton setTexWidth(int texWidth) {
        this.texWidth = texWidth;
        return this;
    }

    /**
     * Stores the value as given, unlike the constructor, which converts the color first.
     */
    public BasicImageButton setColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        // Hover is recomputed every frame from the mouse position, with the right and bottom edges
        // exclusive.
        if (this.isVisible()) {
            this.setHovered(mouseX >= field_146128_h && mouseY >= field_146129_i && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g);
            // Background row: 46 when inactive, 86 when active and hovered or focused, 66
            // otherwise; for example, an active button under the mouse uses 86.
            int textureV = this.isActive() ? (this.isHoveredOrFocused() ? 86 : 66) : 46;
            // Stretches a 200x20 texture region to the button size, keeping borders of 2 at the
            // top, 3 at the bottom and 2 at each side.
            GuiUtils.drawContinuousTexturedBox(field_146122_a,field_146128_h, field_146129_i, 0, textureV, jmGetWidth(), this.getHeight(), 200, 20, 2, 3, 2, 2, field_73735_i);
            // Uses the same state test as the background, so sprite and background always match.
            ResourceLocation resourcelocation = this.isActive() ? (this.isHoveredOrFocused() ? spriteHighlighted : spriteEnabled) : spriteDisabled;
            DynamicTexture tex = TextureCache.getTexture(resourcelocation);
            RenderContext ctx = RenderBackends.get().context(null);
            // Draws at the button position plus offsets, at texWidth by texHeight, tinted by color
            // at full alpha.
            DrawUtil.drawQuad(ctx, tex, color, 1.0F, (double) field_146128_h + xOffset, (double) field_146129_i + yOffset, texWidth, texHeight, false, 0);
        }
    }

    /**
     * Overridden to do nothing, so the button shows its message only as a tooltip.
     */
    public void renderString(FontRenderer font, int color) {}
}
