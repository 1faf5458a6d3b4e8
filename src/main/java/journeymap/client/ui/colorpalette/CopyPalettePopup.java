/*
 * Popup that asks how a color palette should be copied and answers with a Mode, or null on cancel,
 * through setResponseAndClose. func_73866_w_ builds a centered column from a bold title and four
 * buttons, registers the widgets for rendering, then repositions them.
 */
package journeymap.client.ui.colorpalette;

import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

public class CopyPalettePopup extends PopupButtonScreen<CopyPalettePopup.Mode> {
    public CopyPalettePopup() {
        super(new ChatComponentTranslation("jm.colorpalette.copy_dialog"));
    }

    public void func_73866_w_() {
        // Main layout
        this.layout.defaultChildLayoutSetting().alignHorizontallyCenter();

        // Title
        this.layout.addChild(new MultiLineTextWidget(this.title.func_150259_f().func_150255_a(new ChatStyle().func_150227_a(true)), this.fontRenderer).setMaxWidth(150).setCentered(true));

        // Copy all and replace
        IChatComponent copyAllLabel = new ChatComponentTranslation("jm.colorpalette.copy_all");
        // Each button is as wide as its label's rendered text plus 10 pixels of padding, at a
        // fixed height of 20, so a 60-pixel label gives a 70-pixel button.
        this.layout.addChild(new Button(this.fontRenderer.func_78256_a(copyAllLabel.func_150254_d()) + 10, 20, copyAllLabel, (b) -> {
            this.setResponseAndClose(Mode.CopyAllAndReplace);
        }));

        // Copy existing blocks and replace
        IChatComponent copyExistingLabel = new ChatComponentTranslation("jm.colorpalette.copy_existing");
        this.layout.addChild(new Button(this.fontRenderer.func_78256_a(copyExistingLabel.func_150254_d()) + 10, 20, copyExistingLabel, (b) -> {
            this.setResponseAndClose(Mode.CopyExistingAndReplace);
        }));

        // Copy non-existing blocks
        IChatComponent copyNonExistingLabel = new ChatComponentTranslation("jm.colorpalette.copy_non_existing");
        this.layout.addChild(new Button(this.fontRenderer.func_78256_a(copyNonExistingLabel.func_150254_d()) + 10, 20, copyNonExistingLabel, (b) -> {
            this.setResponseAndClose(Mode.CopyNonExisting);
        }));

        // Cancel
        IChatComponent cancelLabel = new ChatComponentTranslation("gui.cancel");
        this.layout.addChild(new Button(this.fontRenderer.func_78256_a(cancelLabel.func_150254_d()) + 10, 20, cancelLabel, (b) -> {
            // Cancel answers null rather than a Mode, so whoever reads the response must handle
            // null.
            this.setResponseAndClose(null);
        }));

        // Only children already added to the layout are registered, so any new widget must be
        // added above this visit or it won't render.
        this.layout.visitWidgets(widget -> {
            this.addRenderable(widget);
        });

        // Called last, once every child is in the layout.
        this.repositionElements();
    }

    /**
     * The three copy choices a button can return.
     */
    public enum Mode {
        CopyAllAndReplace,
        CopyExistingAndReplace,
        CopyNonExisting
    }
}
