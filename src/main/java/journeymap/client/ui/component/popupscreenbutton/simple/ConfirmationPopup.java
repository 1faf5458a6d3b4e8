/*
 * Shows a yes/no prompt: the build method stacks the translated title above a row of confirm and
 * cancel buttons in the centered layout and registers each widget for drawing. The buttons store
 * true or false as the Boolean response through setResponseAndClose.
 */
package journeymap.client.ui.component.popupscreenbutton.simple;

import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

public class ConfirmationPopup extends PopupButtonScreen<Boolean> {

    private final IChatComponent confirm, cancel;

    public ConfirmationPopup(String titleKey, String confirmKey, String cancelKey)
    {
        super(new ChatComponentTranslation(titleKey));
        confirm = new ChatComponentTranslation(confirmKey);
        cancel = new ChatComponentTranslation(cancelKey);
        // Starts as false, so the response reads false until the confirm button replaces it.
        response = false;
    }

    @Override
    public void func_73866_w_() {
        layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        layout.addChild(new MultiLineTextWidget(title.func_150259_f().func_150255_a(new ChatStyle().func_150227_a(true)), fontRenderer).setMaxWidth(150).setCentered(true));

        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        // Each button is its label's width plus 10 wide and 20 high, so a 40-pixel label gives a
        // 50-pixel button.
        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(confirm.func_150254_d()) + 10, 20, confirm, b -> setResponseAndClose(true)));
        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(cancel.func_150254_d()) + 10, 20, cancel, b -> setResponseAndClose(false)));
        layout.addChild(bottomButtons);
        layout.visitWidgets(element -> addRenderable(element));
        repositionElements();
    }
}
