// Stand-in for Minecraft 1.7.10: a screen. Vanilla input behaviour: a left click on a button that accepts it calls
// func_146284_a; Escape closes the screen; input comes from the Mouse and Keyboard event queues.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderItem;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    /** The clipboard: there is no system clipboard here. */
    private static String clipboard = "";

    protected static RenderItem field_146296_j = new RenderItem();
    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected List<GuiButton> field_146292_n = new ArrayList<>();
    protected FontRenderer field_146289_q;
    /** The button pressed by the last left click, released on the next left release. */
    private GuiButton selectedButton;
    private int eventButton;
    private long lastMouseEvent;

    /** The screen's buttons (for the host, which prints them). */
    public List<GuiButton> buttons() {
        return new ArrayList<>(field_146292_n);
    }

    /** Draws the buttons. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton button : new ArrayList<>(field_146292_n)) {
            button.func_146112_a(field_146297_k, mouseX, mouseY);
        }
    }

    /** A typed key; Escape closes the screen. */
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(null);
        }
    }

    public static String func_146277_j() {
        return clipboard;
    }

    public static void func_146275_d(String text) {
        clipboard = text;
    }

    /** Draws the lines as a tooltip beside the point (the text is recorded; the box is not drawn). */
    protected void func_146283_a(List<String> lines, int x, int y) {
        if (lines.isEmpty()) {
            return;
        }
        // Unlike Minecraft, the tooltip is not moved left or up to stay on the screen.
        int drawX = x + 12;
        int drawY = y - 12;
        for (int i = 0; i < lines.size(); i++) {
            field_146289_q.func_78261_a(lines.get(i), drawX, drawY, -1);
            if (i == 0) {
                drawY += 2;
            }
            drawY += 10;
        }
    }

    /** A mouse press: a left press on a button that accepts it selects the button and calls func_146284_a. */
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        if (mouseButton == 0) {
            for (int i = 0; i < field_146292_n.size(); i++) {
                GuiButton button = field_146292_n.get(i);
                if (button.func_146116_c(field_146297_k, mouseX, mouseY)) {
                    // Unlike Minecraft, no click sound plays here.
                    selectedButton = button;
                    func_146284_a(button);
                }
            }
        }
    }

    /** A mouse move or release: a left release releases the selected button. */
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (selectedButton != null && state == 0) {
            selectedButton.func_146118_a(mouseX, mouseY);
            selectedButton = null;
        }
    }

    /** A move with a button held; nothing here. */
    protected void func_146273_a(int mouseX, int mouseY, int clickedButton, long timeSinceLastClick) {
    }

    /** A button was pressed; nothing here. */
    protected void func_146284_a(GuiButton button) {
    }

    /** Opens the screen at this size: sets the client, font and size, clears the buttons and calls func_73866_w_. */
    public void func_146280_a(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        this.field_146292_n.clear();
        func_73866_w_();
    }

    /** Builds the screen's buttons and fields; nothing here. */
    public void func_73866_w_() {
    }

    /** Handles every queued mouse event, then every queued key event. */
    public void func_146269_k() {
        while (Mouse.next()) {
            func_146274_d();
        }
        while (Keyboard.next()) {
            func_146282_l();
        }
    }

    /** Handles the current mouse event, converted to GUI coordinates (y down from the top). */
    public void func_146274_d() {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        int button = Mouse.getEventButton();
        if (Mouse.getEventButtonState()) {
            eventButton = button;
            lastMouseEvent = Minecraft.func_71386_F();
            func_73864_a(x, y, eventButton);
        } else if (button != -1) {
            eventButton = -1;
            func_146286_b(x, y, button);
        } else if (eventButton != -1 && lastMouseEvent > 0L) {
            func_146273_a(x, y, eventButton, Minecraft.func_71386_F() - lastMouseEvent);
        }
    }

    /** Handles the current key event: a press is passed to func_73869_a. */
    public void func_146282_l() {
        if (Keyboard.getEventKeyState()) {
            func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
        }
    }

    /** Called every tick while open; nothing here. */
    public void func_73876_c() {
    }

    /** Called when the screen closes; nothing here. */
    public void func_146281_b() {
    }

    /** Draws the dirt background (no-op). */
    public void func_146278_c(int tint) {
    }

    /** Whether Control (Command on a Mac) is held. */
    public static boolean func_146271_m() {
        // Unlike Minecraft, which checks Command only on a Mac and Control only elsewhere, any of
        // the four keys counts.
        return Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)
                || Keyboard.isKeyDown(Keyboard.KEY_LMETA) || Keyboard.isKeyDown(Keyboard.KEY_RMETA);
    }
}
