package journeymap.client.ui.component.buttons;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;

/**
 * A box with a label to its right. A press flips the box and then runs the OnPress, which can
 * read the new state from getToggled.
 */
public class CheckBox extends Button {
    private static final int BOX_SIZE = 11;
    private static final int LABEL_GAP = 3;

    private boolean toggled;
    private boolean drawText = true;

    /**
     * A box that only keeps its state; read it with getToggled.
     */
    public CheckBox(String label, boolean toggled) {
        this(label, toggled, b -> {
        });
    }

    public CheckBox(String label, boolean toggled, OnPress onPress) {
        // The width is never 0 (at least BOX_SIZE), so the Button constructor never refits it to
        // the label plus WIDTH_PAD. The height is fixed at 11.
        super(width(label), BOX_SIZE, new ChatComponentText(label), onPress);
        this.toggled = toggled;
    }

    /**
     * The box alone for an empty label, otherwise the box, a gap and the label.
     */
    private static int width(String label) {
        // This runs before super, while the fontRenderer field is not yet set, so it reads the
        // game's font directly.
        return label.isEmpty() ? BOX_SIZE : BOX_SIZE + LABEL_GAP + Minecraft.func_71410_x().field_71466_p.func_78256_a(label);
    }

    @Override
    public void onPress() {
        // The flip comes first, so the OnPress reads the new state.
        this.toggled = !this.toggled;
        super.onPress();
    }

    /**
     * Whether the label is drawn beside the box; without it the box is as wide as it is high.
     */
    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
        // Turning the text back on refits the width to the current label.
        setWidth(drawText ? width(this.field_146126_j) : BOX_SIZE);
    }

    /**
     * Boxed, but never null, since toggled is a primitive.
     */
    public Boolean getToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!this.field_146125_m) {
            return;
        }
        // The same half-open bounds as isMouseOver.
        this.field_146123_n = mouseX >= field_146128_h && mouseY >= field_146129_i && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
        final RenderContext ctx = RenderBackends.get().context(null);
        // A grey frame, lighter while hovered, around a dark box that shows a light square when
        // ticked.
        DrawUtil.drawRectangle(ctx, field_146128_h, field_146129_i, BOX_SIZE, BOX_SIZE, this.field_146123_n && this.field_146124_l ? 0xFFFFFF : 0xA0A0A0, 1.0F);
        DrawUtil.drawRectangle(ctx, field_146128_h + 1, field_146129_i + 1, BOX_SIZE - 2, BOX_SIZE - 2, 0x000000, 1.0F);
        if (this.toggled) {
            // A 3 px inset leaves a 5 px square inside the 11 px box.
            DrawUtil.drawRectangle(ctx, field_146128_h + 3, field_146129_i + 3, BOX_SIZE - 6, BOX_SIZE - 6, this.field_146124_l ? 0xFFFFFF : 0xA0A0A0, 1.0F);
        }
        if (drawText && !this.field_146126_j.isEmpty()) {
            // The label sits (11 - 8) / 2 = 1 px below the box top.
            fontRenderer.func_78261_a(this.field_146126_j, field_146128_h + BOX_SIZE + LABEL_GAP, field_146129_i + (BOX_SIZE - 8) / 2, this.field_146124_l ? 0xFFFFFF : 0xA0A0A0);
        }
    }
}
