package journeymap.client.ui.component.popupscreenbutton;

import java.util.function.Supplier;

import journeymap.client.ui.component.buttons.Button;

import net.minecraft.util.IChatComponent;

/**
 * A button that opens a popup, made fresh by the supplier on each press, and hands the popup's
 * answer to the OnClose. A popup closed without an answer (a null response, or Escape) does not
 * call back.
 */
public class PopupButton<T> extends Button {
    private final Supplier<PopupButtonScreen<T>> screenSupplier;
    private final PopupButtonScreen.OnClose<T> onClose;

    public PopupButton(int width, int height, IChatComponent label, Supplier<PopupButtonScreen<T>> screen, PopupButtonScreen.OnClose<T> onClose) {
        // The press work is done in onPress, so the handler passed up does nothing.
        super(width, height, label, b -> {
        });
        this.screenSupplier = screen;
        this.onClose = onClose;
    }

    /**
     * Opens a new popup over the current screen.
     */
    @Override
    public void onPress() {
        super.onPress();
        // A new popup on each press, so nothing carries over from the last one.
        final PopupButtonScreen<T> screen = screenSupplier.get();
        // Replaces any handler the supplier set, so a null response never reaches onClose.
        screen.setOnClosed(response -> {
            if (response != null) {
                onClose.closed(response);
            }
        });
        screen.display();
    }
}
