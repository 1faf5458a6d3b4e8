package journeymap.common.mixin.client;

import journeymap.client.event.handlers.ScreenEventHandler;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes a key pressed on a screen to the {@link ScreenEventHandler} (the key bindings bound to
 * that screen); if the handler consumes it, the screen does not see the key.
 */
@Mixin(GuiScreen.class)
public abstract class GuiScreenKeyMixin {

    /**
     * Runs first in handleKeyboardInput, so a cancelled call never reaches the screen's own key
     * handling.
     */
    @Inject(method = "handleKeyboardInput", at = @At("HEAD"), cancellable = true)
    private void journeymap$routeScreenKey(CallbackInfo ci) {
        // Only key-down events are routed. Releases always reach the screen, even when their press
        // was consumed.
        if (Keyboard.getEventKeyState()
                && ScreenEventHandler.getInstance().onScreenKeyPressedEvent((GuiScreen) (Object) this, Keyboard.getEventKey())) {
            ci.cancel();
        }
    }
}
