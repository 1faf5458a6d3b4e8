package journeymap.client.event.handlers;

import journeymap.client.ui.fullscreen.Fullscreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

/**
 * Screen input seen before the screen's own handling (the GuiScreen mixin calls in): key bindings
 * bound to the open screen, and dragging the fullscreen map. Each method returns whether the
 * event was consumed, in which case the screen does not see it. Mouse positions arrive as LWJGL
 * reports them: window pixels, y up from the bottom.
 */
public class ScreenEventHandler {
    private static final ScreenEventHandler INSTANCE = new ScreenEventHandler();

    public static ScreenEventHandler getInstance() {
        return INSTANCE;
    }

    /** A key pressed on the screen runs the screen's action of a binding on that key. */
    public boolean onScreenKeyPressedEvent(GuiScreen screen, int keyCode) {
        return KeybindingHandler.getInstance().consume(screen, keyCode);
    }

    /**
     * A mouse button pressed on the screen runs the screen's action of a binding on that button;
     * bindings hold mouse buttons as button - 100.
     */
    public boolean onScreenMousePressedEvent(GuiScreen screen, double mouseX, double mouseY, int button) {
        return KeybindingHandler.getInstance().consume(screen, button - 100);
    }

    /** No binding acts on a release, so the screen always gets it. */
    public boolean onScreenMouseReleasedEvent(GuiScreen screen, double mouseX, double mouseY, int button) {
        return false;
    }

    /**
     * Dragging with the left button on the fullscreen map pans it: the map moves with the mouse.
     */
    public boolean onScreenMouseDraggedEvent(GuiScreen screen, double mouseX, double mouseY, int deltaX, int deltaY, int button) {
        if (button == 0 && screen instanceof Fullscreen fullscreen) {
            Minecraft mc = Minecraft.func_71410_x();
            double guiDeltaX = deltaX * (double) screen.field_146294_l / mc.field_71443_c;
            double guiDeltaY = deltaY * (double) screen.field_146295_m / mc.field_71440_d;
            // Moving the mouse right shows what lies west; up (LWJGL y grows upward) what lies south.
            fullscreen.moveCanvas(-guiDeltaX, guiDeltaY);
            return true;
        }
        return false;
    }
}
