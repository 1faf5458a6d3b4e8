/*
 * Shows a confirmation popup for deleting a chosen set of waypoints and reports the choice as a
 * Boolean through the close callback. The constructor picks a singular or counted title from the
 * deletable count. The widget rebuild lays out that title, an optional yellow note about skipped
 * global waypoints, and a button row. Delete answers true and Cancel answers false, both through
 * setResponseAndClose.
 */
package journeymap.client.ui.waypointmanager;

import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class DeleteConfirmMultiSelectPopup extends PopupButtonScreen<Boolean> {
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel", new Object[0]);
    @SuppressWarnings("unused")
	private boolean showConfirmation;
    /**
     * Number of waypoints that can be deleted; zero leaves out the Delete button, so only Cancel
     * remains and the popup can only answer false.
     */
    private final int deletableCount;
    /**
     * Global waypoints left out of the deletion; above zero, an extra warning line shows this
     * number.
     */
    private final int skippedGlobalCount;

    /**
     * Form for callers with no skipped global waypoints, so no warning line is shown.
     */
    protected DeleteConfirmMultiSelectPopup(int count) {
        this(count, 0);
    }

    protected DeleteConfirmMultiSelectPopup(int count, int skippedGlobalCount) {
        // A count of 1 uses the singular key with no argument; any other count, such as 3 or even
        // 0, uses the plural key filled with that number.
        super(count == 1 ? new ChatComponentTranslation("jm.waypoint.delete_multi_single.confirm.title", new Object[0]) : new ChatComponentTranslation("jm.waypoint.delete_multi.confirm.title", new Object[]{Integer.valueOf(count)}));
        this.showConfirmation = true;
        this.deletableCount = count;
        this.skippedGlobalCount = skippedGlobalCount;
    }

    @Override
    public void func_73866_w_() {
        // Starts from an empty renderable list so that a second rebuild does not draw every widget
        // twice.
        clearRenderables();
        this.layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        this.layout.addChild(new WrappedTextWidget(this.title.func_150259_f().func_150255_a(new ChatStyle().func_150227_a(true)), this.fontRenderer).setMaxWidth(150).setCentered(true));
        if (this.skippedGlobalCount > 0) {
            this.layout.addChild(new WrappedTextWidget(new ChatComponentTranslation("jm.waypoint.delete_multi.global_skip", new Object[]{Integer.valueOf(this.skippedGlobalCount)}).func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.YELLOW)), this.fontRenderer).setMaxWidth(180).setCentered(true));
        }
        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        if (this.deletableCount > 0) {
            bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(new ChatComponentTranslation("gui.continue", new Object[0]).func_150254_d()) + 10, 20, new ChatComponentTranslation("jm.common.delete", new Object[0]), b -> {
                delete();
            }));
        }
        bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 10, 20, GUI_CANCEL, b -> {
            setResponseAndClose(false);
        }));
        this.layout.addChild(bottomButtons);
        // Registers each laid-out widget for drawing; this has to follow all the addChild calls,
        // and repositionElements then places them.
        this.layout.visitWidgets(widget -> {
            addRenderable(widget);
        });
        repositionElements();
    }

    private void delete() {
        setResponseAndClose(true);
    }

    @Override // journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen
    public void setOnClosed(PopupButtonScreen.OnClose<Boolean> onClose) {
        this.onClose = onClose;
    }
}
