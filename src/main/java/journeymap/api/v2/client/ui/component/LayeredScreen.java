package journeymap.api.v2.client.ui.component;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.IChatComponent;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.input.Keyboard;

/**
 * A screen opened as a layer over the screen open before it, which stays open underneath: it is
 * drawn beneath this one (without the mouse) and gets no input, and it is not closed, so it keeps
 * its state and subscriptions. {@link #popLayer()} returns to it.
 *
 * <p>Here {@code func_146281_b} means "close this layer": escape calls it, and by default it pops
 * the layer. Subclasses that override it end with the super call.</p>
 */
public abstract class LayeredScreen extends GuiScreen {
    private final IChatComponent title;
    @Nullable
    private GuiScreen lowerLayer;
    private boolean popped;

    protected LayeredScreen(IChatComponent title) {
        this.title = title;
    }

    public IChatComponent getTitle() {
        return title;
    }

    /**
     * Makes this the current screen. Over another screen it becomes a layer on top of it; with no
     * screen open it opens as a plain screen, and popping it closes it.
     */
    public void display() {
        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen current = mc.field_71462_r;
        this.popped = false;
        if (current == null) {
            this.lowerLayer = null;
            mc.func_147108_a(this);
            return;
        }
        this.lowerLayer = current;
        mc.field_71462_r = this;
        this.func_146280_a(mc, current.field_146294_l, current.field_146295_m);
    }

    /**
     * Returns to the screen beneath, or closes the screen when there is none. Only the first call
     * after display() does anything, and only while this layer is the current screen.
     */
    public void popLayer() {
        Minecraft mc = Minecraft.func_71410_x();
        if (popped || mc.field_71462_r != this) {
            return;
        }
        popped = true;
        if (lowerLayer == null) {
            mc.func_147108_a(null);
            return;
        }
        GuiScreen lower = lowerLayer;
        lowerLayer = null;
        mc.field_71462_r = lower;
        // The window may have been resized while this layer was on top.
        if (lower.field_146294_l != this.field_146294_l || lower.field_146295_m != this.field_146295_m) {
            lower.func_146280_a(mc, this.field_146294_l, this.field_146295_m);
        }
    }

    @Override
    public void func_146281_b() {
        popLayer();
    }

    /**
     * Another screen is opening in this layer's place: the screens beneath close too, from the top,
     * all but the one opening. The opening closes this layer afterwards, which then returns to none.
     */
    public void closeLowerLayers(@Nullable GuiScreen opening) {
        GuiScreen lower = lowerLayer;
        if (lower == null || lower == opening) {
            return;
        }
        lowerLayer = null;
        popped = true;
        lower.func_146281_b();
        if (lower instanceof LayeredScreen layer) {
            layer.closeLowerLayers(opening);
        }
    }

    /**
     * Escape closes this layer only, through func_146281_b.
     */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            func_146281_b();
        }
    }

    /**
     * Draws the layers beneath first, then this layer's background and content.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        if (lowerLayer != null) {
            lowerLayer.func_73863_a(-1, -1, partialTicks);
        }
        renderPopupScreenBackground(mouseX, mouseY, partialTicks);
        renderPopupScreen(mouseX, mouseY, partialTicks);
    }

    public abstract void renderPopupScreenBackground(int mouseX, int mouseY, float partialTick);

    protected abstract void renderPopupScreen(int mouseX, int mouseY, float partialTicks);
}
