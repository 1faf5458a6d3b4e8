package journeymap.client.ui.component.popupscreenbutton;

import journeymap.client.ui.component.screens.AbstractPopupScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.util.IChatComponent;

/**
 * A popup that answers with a value of type T. setResponseAndClose closes it and hands the
 * response to the OnClose set with setOnClosed; func_146281_b (LayeredScreen's close) closes it
 * without an answer.
 */
public abstract class PopupButtonScreen<T> extends AbstractPopupScreen {
    protected final Minecraft minecraft = Minecraft.func_71410_x();
    protected final IChatComponent title;
    protected T response;
    /**
     * Must be set before a response is given. onClosed calls it with no null check.
     */
    protected OnClose<T> onClose;

    protected PopupButtonScreen(IChatComponent title) {
        super(title);
        this.title = title;
    }

    /**
     * Draws the popup's layout widgets and the hovered one's tooltip.
     */
    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    public void setOnClosed(OnClose<T> onClose) {
        this.onClose = onClose;
    }

    protected void setResponseAndClose(T response) {
        // Stored before closing so onClosed hands this value on.
        this.response = response;
        onClosed();
    }

    /**
     * Closes the popup, then hands the response to the close handler. Subclasses that override
     * it close through super.func_146281_b(), which does not come back here.
     */
    protected void onClosed() {
        // The popup is closed before the handler runs, so the handler runs with the popup already
        // closed.
        func_146281_b();
        onClose.closed(response);
    }

    public interface OnClose<T> {
        void closed(T response);
    }
}
