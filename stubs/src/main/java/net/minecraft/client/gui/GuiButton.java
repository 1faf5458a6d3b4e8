// Stand-in for Minecraft 1.7.10: a button. Drawing records its label (centred, coloured by state); a press needs it
// enabled, visible and under the mouse.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

public class GuiButton extends Gui {
    protected static final ResourceLocation field_146122_a = new ResourceLocation("textures/gui/widgets.png");

    public int field_146120_f;
    public int field_146121_g;
    public int field_146128_h;
    public int field_146129_i;
    public String field_146126_j;
    public int field_146127_k;
    public boolean field_146124_l = true;
    public boolean field_146125_m = true;
    /** Whether the mouse was over the button when it was last drawn. */
    protected boolean field_146123_n;

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        this.field_146127_k = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.field_146120_f = width;
        this.field_146121_g = height;
        this.field_146126_j = text;
    }

    /** Draws the button when visible: its label, white, yellow when hovered, grey when disabled. */
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (field_146125_m) {
            FontRenderer font = mc.field_71466_p;
            field_146123_n = mouseX >= field_146128_h && mouseY >= field_146129_i
                    && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
            // Unlike Minecraft, the button's background texture is not drawn before the label.
            func_146119_b(mc, mouseX, mouseY);
            int color = 14737632;
            if (!field_146124_l) {
                color = 10526880;
            } else if (field_146123_n) {
                color = 16777120;
            }
            func_73732_a(font, field_146126_j, field_146128_h + field_146120_f / 2, field_146129_i + (field_146121_g - 8) / 2, color);
        }
    }

    /** Called while drawing, for dragging buttons; nothing here. */
    protected void func_146119_b(Minecraft mc, int mouseX, int mouseY) {
    }

    /** Called when the mouse is released after a press on this button; nothing here. */
    public void func_146118_a(int mouseX, int mouseY) {
    }

    /** Whether the mouse was over the button when it was last drawn. */
    public boolean func_146115_a() {
        return field_146123_n;
    }

    /** Whether a click at the point presses the button: enabled, visible and under the point. */
    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        return field_146124_l && field_146125_m && mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }
}
