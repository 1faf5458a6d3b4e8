package journeymap.client.ui.component.buttons;

import journeymap.client.ui.component.layouts.LayoutElement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.util.IChatComponent;

/**
 * A vanilla button that can sit in a layout and runs its {@link OnPress} when pressed. A screen
 * presses it from func_146284_a after GuiButton.func_146116_c reports a click on it, which only
 * happens while it is enabled and visible.
 */
public class Button extends GuiButton implements LayoutElement {
    protected final FontRenderer fontRenderer = Minecraft.func_71410_x().field_71466_p;
    private final OnPress onPress;

    public Button(int width, int height, IChatComponent message, OnPress onPress) {
        super(0, 0, 0, width, height, message.func_150254_d());
        this.onPress = onPress;
    }

    public void onPress() {
        this.onPress.onPress(this);
    }

    public void setEnabled(boolean enabled) {
        this.field_146124_l = enabled;
    }

    @Override
    public int getX() {
        return this.field_146128_h;
    }

    @Override
    public int getY() {
        return this.field_146129_i;
    }

    @Override
    public void setPosX(int x) {
        this.field_146128_h = x;
    }

    @Override
    public void setPosY(int y) {
        this.field_146129_i = y;
    }

    @Override
    public int jmGetWidth() {
        return this.field_146120_f;
    }

    @Override
    public int getHeight() {
        return this.field_146121_g;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        func_146112_a(Minecraft.func_71410_x(), mouseX, mouseY);
    }

    public interface OnPress {
        void onPress(Button button);
    }
}
