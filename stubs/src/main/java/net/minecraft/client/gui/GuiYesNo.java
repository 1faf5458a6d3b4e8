// Stand-in for Minecraft 1.7.10: a yes/no question with two buttons (yes is id 0, no id 1); a press reports the
// answer to the callback.
package net.minecraft.client.gui;

public class GuiYesNo extends GuiScreen {
    protected GuiYesNoCallback field_146355_a;
    protected String field_146351_f;
    private final String field_146354_r;
    protected String field_146352_g;
    protected String field_146356_h;
    protected int field_146357_i;

    public GuiYesNo(GuiYesNoCallback callback, String title, String message, String yes, String no, int id) {
        this.field_146355_a = callback;
        this.field_146351_f = title;
        this.field_146354_r = message;
        this.field_146352_g = yes;
        this.field_146356_h = no;
        this.field_146357_i = id;
    }

    /** The yes and no buttons side by side below the middle of the screen. */
    @Override
    public void func_73866_w_() {
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 - 155, field_146295_m / 6 + 96, 150, 20, field_146352_g));
        field_146292_n.add(new GuiButton(1, field_146294_l / 2 - 155 + 160, field_146295_m / 6 + 96, 150, 20, field_146356_h));
    }

    /** Reports yes for button 0, no for any other. */
    @Override
    protected void func_146284_a(GuiButton button) {
        field_146355_a.func_73878_a(button.field_146127_k == 0, field_146357_i);
    }

    /** Draws the title and the message centred, then the buttons. */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Draws no background here, unlike 1.7.10, which draws the default background first.
        func_73732_a(field_146289_q, field_146351_f, field_146294_l / 2, 70, 0xFFFFFF);
        func_73732_a(field_146289_q, field_146354_r, field_146294_l / 2, 90, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
