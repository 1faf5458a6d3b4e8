/*
 * Shows a popup for managing map data, with choices to delete all maps, delete only this one, open
 * InvalidateLodsPopup, or cancel. Either delete choice opens a nested Confirm popup that remembers
 * which choice was made and which popup opened it. Only Confirm.delete queues the DeleteMapTask,
 * passing the all flag, and it then closes both the confirm and the parent popup. Nothing is
 * deleted until that second step.
 */
package journeymap.client.ui.dialog;

import journeymap.client.task.main.DeleteMapTask;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.screens.AbstractPopupScreen;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;
import journeymap.client.ui.component.widgets.StringWidget;

import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class DeleteMapPopup extends AbstractPopupScreen {

    /**
     * Literal, untranslated text used only to measure the width of the delete button in Confirm.
     * GUI_CANCEL both labels and sizes the cancel button.
     */
    private static final IChatComponent GUI_CONTINUE = new ChatComponentText("Continue");
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    private final IChatComponent title = new ChatComponentTranslation("jm.common.deletemap_dialog");

    public DeleteMapPopup() {
        super(new ChatComponentTranslation("jm.common.deletemap_dialog"));
    }

    @Override
    public void func_73866_w_() {
        this.clearRenderables();
        this.layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        this.layout.addChild(new StringWidget(this.title.func_150259_f().func_150255_a(
                new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)),
                this.fontRenderer),
                LayoutSettings.defaults().alignHorizontallyCenter());
        this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.deletemap_dialog_text"), this.fontRenderer));
        // all=true. The Confirm popup keeps this popup as its parent so that deleting can close
        // both.
        this.layout.addChild(new Button(0, 0,
                new ChatComponentTranslation("jm.common.deletemap_dialog_all"),
                (button) -> new Confirm(true,this).display()));
        // all=false selects the dimension-only confirmation text and a non-"all" DeleteMapTask.
        this.layout.addChild(new Button(0, 0,
                new ChatComponentTranslation("jm.common.deletemap_dialog_this"),
                (button) -> new Confirm(false,this).display()));
        // LOD invalidation goes through its own popup, which is also given this one as parent, and
        // it never passes through Confirm.
        this.layout.addChild(new Button(0, 0,
                new ChatComponentTranslation("jm.common.invalidatelods_dialog"),
                (button) -> new InvalidateLodsPopup(this).display()));
        this.layout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.waypoint.cancel"), (button) -> this.popLayer()));
        this.layout.visitWidgets((widget -> this.addRenderable(widget)));
        super.repositionElements();
    }


    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        this.renderLayoutElements(mouseX, mouseY, partialTicks);
    }


    /**
     * Second-step confirmation. all is fixed at construction and decides both the warning text and
     * the DeleteMapTask argument.
     */
    static class Confirm extends AbstractPopupScreen {
        private final IChatComponent title = new ChatComponentTranslation("jm.common.deletemap_confirm");
        final boolean all;
        final AbstractPopupScreen parent;

        protected Confirm(boolean all, AbstractPopupScreen parent) {
            super(new ChatComponentTranslation("jm.common.deletemap_confirm"));
            this.all = all;
            this.parent = parent;
        }

        @Override
        public void func_73866_w_() {
            this.clearRenderables();
            // The delete and cancel buttons sit side by side in this horizontal row, which is
            // added to the vertical layout after the text lines.
            LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
            this.layout.defaultChildLayoutSetting().alignHorizontallyCenter();
            // The title wraps at 150 pixels and is centred, unlike the single-line StringWidget
            // heading in the parent popup.
            this.layout.addChild(new MultiLineTextWidget(this.title.func_150259_f().func_150255_a(
                    new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)),
                    this.fontRenderer).setMaxWidth(150).setCentered(true));
            this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.deletemap_confirm_text_1").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.DARK_RED)), this.fontRenderer));
            this.layout.addChild(new StringWidget(new ChatComponentTranslation(this.all ? "jm.common.deletemap_confirm_text_2_all" : "jm.common.deletemap_confirm_text_2_dim"), this.fontRenderer));
            // Width is the pixel width of the "Continue" string plus 10, so a 44-pixel string
            // gives a 54-wide button. The label shown is the translated delete text.
            bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(GUI_CONTINUE.func_150254_d()) + 10, 0, new ChatComponentTranslation("jm.common.delete"), (b) -> {
               this.delete();
            }));
            bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 10, 0, GUI_CANCEL, (b) -> {
                this.popLayer();
            }));
            this.layout.addChild(bottomButtons);
            this.layout.visitWidgets((widget -> this.addRenderable(widget)));
            this.repositionElements();
        }

        @Override
        protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
            this.renderLayoutElements(mouseX, mouseY, partialTicks);

        }

        /**
         * Queues the deletion, then closes this confirm popup and then the parent popup, in that
         * order.
         */
        private void delete () {
            DeleteMapTask.queue(this.all);
            this.popLayer();
            this.parent.popLayer();
        }
    }
}
