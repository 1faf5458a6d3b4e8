package journeymap.common.mixin.client;

import journeymap.client.event.handlers.ScreenEventHandler;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Mouse;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes screen mouse input (press, release and drag) to the {@link ScreenEventHandler};
 * if the handler consumes the event, the screen's own handling is cancelled.
 */
@Mixin(GuiScreen.class)
public abstract class GuiScreenMixin {

    @Inject(method = "handleMouseInput",
            at = @At(
                    value = "HEAD"
            ),
            cancellable = true)
    private void journeymap$routeScreenMouse(CallbackInfo ci) {
        // Runs before GuiScreen's own handling. Cancelling skips vanilla mouse handling for this
        // event entirely.
        final GuiScreen screen = (GuiScreen) (Object) this;
        int button = Mouse.getEventButton();
        double mouseX = Mouse.getEventX();
        double mouseY = Mouse.getEventY();
        boolean handled = false;
        // LWJGL reports -1 when the event changes no button, as with movement or the wheel.
        if (button >= 0) {
            if (Mouse.getEventButtonState()) {
                handled = ScreenEventHandler.getInstance().onScreenMousePressedEvent(screen, mouseX, mouseY, button);
            } else {
                handled = ScreenEventHandler.getInstance().onScreenMouseReleasedEvent(screen, mouseX, mouseY, button);
            }
        } else {
            // No button event: a move, treated as a drag while a button is held.
            int heldButton = -1;
            // Only one held button is reported, with left taking priority over right, then middle.
            if (Mouse.isButtonDown(0)) {
                heldButton = 0;
            } else if (Mouse.isButtonDown(1)) {
                heldButton = 1;
            } else if (Mouse.isButtonDown(2)) {
                heldButton = 2;
            }
            // Movement with no button held is never forwarded.
            if (heldButton >= 0) {
                handled = ScreenEventHandler.getInstance()
                        .onScreenMouseDraggedEvent(screen, mouseX, mouseY, Mouse.getEventDX(), Mouse.getEventDY(), heldButton);
            }
        }
        if (handled) {
            ci.cancel();
        }
    }

}
