/*
 * Prompts for a line of text: the build method makes a new 120 by 20 TextBox, stacks the title,
 * the box and a continue/cancel row in the centered layout, and registers every widget for
 * drawing. Continue stores the box's text from func_146179_b as the String response; cancel stores
 * null. The tick, mouse and key overrides also pass input to the box.
 */
package journeymap.client.ui.component.popupscreenbutton.simple;

import journeymap.client.ui.component.TextBox;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

public class TextBoxPopup extends PopupButtonScreen<String> {

    private static final IChatComponent GUI_CONTINUE = new ChatComponentTranslation("gui.continue");
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    private TextBox textBox;

    public TextBoxPopup(IChatComponent title) {
        super(title);
    }

    @Override
    public void func_73866_w_() {
        // Built anew with an empty string on every call, and assigned before the continue lambda
        // exists; that lambda reads the field only when pressed.
        textBox = new TextBox("", fontRenderer, 120, 20);
        layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        layout.addChild(new MultiLineTextWidget(title.func_150259_f().func_150255_a(new ChatStyle().func_150227_a(true)), fontRenderer).setMaxWidth(150).setCentered(true));

        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(GUI_CONTINUE.func_150254_d()) + 10, 20, GUI_CONTINUE, b -> setResponseAndClose(textBox.func_146179_b())));
        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 10, 20, GUI_CANCEL, b -> setResponseAndClose(null)));
        // Added before the button row even though that row is built first, so the box sits between
        // the title and the buttons.
        layout.addChild(new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL).addChild(textBox));
        layout.addChild(bottomButtons);
        layout.visitWidgets(element -> addRenderable(element));
        repositionElements();
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();

        textBox.func_146178_a();
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // The box sees the click before the base screen handles it.
        textBox.func_146192_a(mouseX, mouseY, mouseButton);
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // A key the box reports as handled stops here and never reaches the base handler.
        if (textBox.func_146201_a(typedChar, keyCode)) {
            return;
        }
        super.func_73869_a(typedChar, keyCode);
    }
}
