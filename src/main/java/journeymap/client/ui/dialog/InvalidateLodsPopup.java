/*
 * Shows a confirmation popup for invalidating LODs, with buttons for all dimensions, the current
 * one, or cancel. Either invalidate button queues an InvalidateLodsTask and then closes both this
 * popup and the parent popup that opened it, while cancel closes only this popup.
 */
package journeymap.client.ui.dialog;

import journeymap.client.Constants;
import journeymap.client.task.main.InvalidateLodsTask;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.screens.AbstractPopupScreen;
import journeymap.client.ui.component.widgets.StringWidget;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class InvalidateLodsPopup extends AbstractPopupScreen {
    /**
     * Built from the same key as the super title, and used for the heading widget, which is given
     * an AQUA style.
     */
    private final IChatComponent title = new ChatComponentTranslation("jm.common.invalidatelods_dialog");
    private final AbstractPopupScreen parent;

    public InvalidateLodsPopup(AbstractPopupScreen parent) {
        super(new ChatComponentTranslation("jm.common.invalidatelods_dialog"));
        this.parent = parent;
    }

    @Override
    public void func_73866_w_() {
        // The widgets are rebuilt in order: children go into the layout, then each layout widget
        // is registered as renderable, then positions are computed.
        clearRenderables();
        layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        layout.addChild(new StringWidget(title.func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer), LayoutSettings.defaults().alignHorizontallyCenter());
        layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.invalidatelods_dialog_text"), fontRenderer));
        Button invalidateAll = new Button(0, 0, new ChatComponentTranslation("jm.common.invalidatelods_dialog_all"), (b) -> invalidate(true));
        invalidateAll.setTooltip(Constants.getString("jm.common.invalidatelods_dialog_all_tooltip"));
        layout.addChild(invalidateAll);
        Button invalidateThis = new Button(0, 0, new ChatComponentTranslation("jm.common.invalidatelods_dialog_this"), (b) -> invalidate(false));
        invalidateThis.setTooltip(Constants.getString("jm.common.invalidatelods_dialog_this_tooltip"));
        layout.addChild(invalidateThis);
        layout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.waypoint.cancel"), (b) -> popLayer()));
        layout.visitWidgets(this::addRenderable);
        super.repositionElements();
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        // The popup body draws only the layout widgets added in the method above.
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    /**
     * allDims is true from the all-dimensions button and false from the this-dimension button. The
     * task is only queued here, then this layer is popped, followed by the parent.
     */
    private void invalidate(boolean allDims) {
        InvalidateLodsTask.queue(allDims);
        popLayer();
        parent.popLayer();
    }
}
