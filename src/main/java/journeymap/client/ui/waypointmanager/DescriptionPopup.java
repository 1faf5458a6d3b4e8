/*
 * Shows a popup for editing a waypoint description in a text box and returns the result through a
 * String close callback. The constructor stores the starting text. Each widget rebuild creates a
 * fresh edit box, adds the Save and Cancel buttons and lays them out. Rendering draws a live
 * length counter in the box's lower-right corner, and mouse, key and tick handling are passed to
 * the edit box. Save answers with the box's current text and Cancel answers with null.
 */
package journeymap.client.ui.waypointmanager;

import journeymap.client.ui.component.TextBox;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

public class DescriptionPopup extends PopupButtonScreen<String> {
    private static final int EDITOR_WIDTH = 200;
    private static final int EDITOR_HEIGHT = 90;
    private static final int CHARACTER_LIMIT = 256;
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel", new Object[0]);
    /**
     * Never null, because a null argument is stored as an empty string.
     */
    private final String initialValue;
    /**
     * Replaced on every rebuild; the rendering, tick and input handlers read it, so they rely on
     * the rebuild having run first.
     */
    private TextBox editBox;

    public DescriptionPopup(String initialValue) {
        super(new ChatComponentTranslation("jm.waypoint.description.title", new Object[0]));
        this.initialValue = initialValue == null ? "" : initialValue;
        // A do-nothing callback, so closing works even before a caller sets its own.
        setOnClosed(s -> {
        });
    }

    @Override // net.minecraft.client.gui.GuiScreen
    public void func_73866_w_() {
        clearRenderables();
        this.layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        this.layout.addChild(new WrappedTextWidget(this.title.func_150259_f().func_150255_a(new ChatStyle().func_150227_a(true)), this.fontRenderer).setMaxWidth(EDITOR_WIDTH).setCentered(true));
        this.editBox = new TextBox(this.initialValue, this.fontRenderer, EDITOR_WIDTH, EDITOR_HEIGHT);
        // The same limit is the denominator of the counter drawn in renderPopupScreen.
        this.editBox.func_146203_f(CHARACTER_LIMIT);
        this.editBox.func_146180_a(this.initialValue);
        this.layout.addChild(new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL).addChild(this.editBox));
        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(new ChatComponentTranslation("jm.waypoint.save", new Object[0]).func_150254_d()) + 20, 20, new ChatComponentTranslation("jm.waypoint.save", new Object[0]), b -> {
            save();
        }));
        bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 20, 20, GUI_CANCEL, b -> {
            // Null marks a cancel, so a caller can tell it apart from a saved empty string.
            setResponseAndClose(null);
        }));
        this.layout.addChild(bottomButtons);
        this.layout.visitWidgets(widget -> {
            addRenderable(widget);
        });
        repositionElements();
        this.editBox.func_146195_b(true);
    }

    @Override // journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        renderLayoutElements(mouseX, mouseY, partialTicks);
        // For example, 12 characters of text gives the label "12/256".
        String counter = this.editBox.func_146179_b().length() + "/" + CHARACTER_LIMIT;
        // Right-aligns the counter 4 pixels inside the box's right edge and places it one font
        // line plus 3 pixels above the box's bottom edge.
        int counterX = (this.editBox.getRightX() - this.fontRenderer.func_78256_a(counter)) - 4;
        int counterY = (this.editBox.getBottomY() - this.fontRenderer.field_78288_b) - 3;
        this.fontRenderer.func_78261_a(counter, counterX, counterY, 10526880);
    }

    @Override // net.minecraft.client.gui.GuiScreen
    public void func_73876_c() {
        super.func_73876_c();
        this.editBox.func_146178_a();
    }

    @Override // net.minecraft.client.gui.GuiScreen
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // The edit box sees the click first, and the base screen then handles the same click as
        // well.
        this.editBox.func_146192_a(mouseX, mouseY, mouseButton);
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override // net.minecraft.client.gui.GuiScreen
    protected void func_73869_a(char typedChar, int keyCode) {
        // A key that the edit box reports as handled stops here and never reaches the screen's own
        // key handling.
        if (this.editBox.func_146201_a(typedChar, keyCode)) {
            return;
        }
        super.func_73869_a(typedChar, keyCode);
    }

    private void save() {
        setResponseAndClose(this.editBox.func_146179_b());
    }

    @Override // journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen
    public void setOnClosed(PopupButtonScreen.OnClose<String> onClose) {
        this.onClose = onClose;
    }
}
