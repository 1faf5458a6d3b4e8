// Stand-in for Minecraft 1.7.10 with Forge: the chat screen. Its field starts with the given text; Enter runs a client
// command or sends the line to the server and closes the screen; Escape closes it.
package net.minecraft.client.gui;

import net.minecraftforge.client.ClientCommandHandler;

import org.lwjgl.input.Keyboard;

public class GuiChat extends GuiScreen {
    private final String field_146409_v;
    protected GuiTextField field_146415_a;

    public GuiChat(String defaultText) {
        this.field_146409_v = defaultText;
    }

    @Override
    public void func_73866_w_() {
        // The game also turns on key repeat and keeps the field from losing focus; not here.
        field_146415_a = new GuiTextField(field_146289_q, 4, field_146295_m - 12, field_146294_l - 4, 12);
        field_146415_a.func_146203_f(100);
        field_146415_a.func_146185_a(false);
        field_146415_a.func_146195_b(true);
        field_146415_a.func_146180_a(field_146409_v);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // No Tab completion, sent-line history or chat scrolling keys here, unlike the game.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(null);
        } else if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            String text = field_146415_a.func_146179_b().trim();
            if (!text.isEmpty() && (!text.startsWith("/") || ClientCommandHandler.instance.func_71556_a(field_146297_k.field_71439_g, text) == 0)) {
                field_146297_k.field_71439_g.func_71165_d(text);
            }
            field_146297_k.func_147108_a(null);
        } else {
            field_146415_a.func_146201_a(typedChar, keyCode);
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        field_146415_a.func_146192_a(mouseX, mouseY, mouseButton);
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    public void func_73876_c() {
        field_146415_a.func_146178_a();
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        field_146415_a.func_146194_f();
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
