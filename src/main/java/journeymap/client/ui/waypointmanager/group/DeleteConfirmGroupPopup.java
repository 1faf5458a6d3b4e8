/*
 * Asks the player to confirm deleting a waypoint group and returns a pair (confirmed,
 * deleteWaypoints). For non-native groups a checkbox sets deleteWaypoints. Native groups get their
 * own title and an explanation text instead of the checkbox, so the second value stays false for
 * them. Delete sets the response and closes. Cancel closes without setting a response, and
 * onClosed passes whatever response is held to the close callback.
 */
package journeymap.client.ui.waypointmanager.group;

import journeymap.api.v2.common.tuple.Tuple2;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.Constants;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;
import journeymap.common.waypoint.WaypointGroupStore;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

/**
 * Confirm popup for deleting a group.
 */
public class DeleteConfirmGroupPopup extends PopupButtonScreen<Tuple2<Boolean, Boolean>>
{
    private static final IChatComponent GUI_PROCEED = new ChatComponentTranslation("gui.proceed");
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    /**
     * Changed only by the checkbox listener, and starts false.
     */
    private boolean deleteWaypoints = false;
    private final boolean nativeGroup;

    protected DeleteConfirmGroupPopup(WaypointGroup group)
    {
        super(WaypointGroupStore.isNative(group)
            ? new ChatComponentTranslation("jm.waypoint.delete_group_native.title", WaypointGroupStore.displayName(group))
            : new ChatComponentTranslation("jm.waypoint.delete_group.title", WaypointGroupStore.displayName(group)));
        this.nativeGroup = WaypointGroupStore.isNative(group);
    }

    @Override
    public void func_73866_w_()
    {
        clearRenderables();

        CheckBox checkbox = new CheckBox(Constants.getString("jm.waypoint.delete_group.confirm.checkbox"), false,
                button -> this.setDeleteWaypoints(((CheckBox) button).getToggled()));
        // The tooltip text is filled in with the default group's display name.
        checkbox.setTooltip(new String[]{Constants.getString("jm.waypoint.delete_group.confirm.checkbox.tooltip",
            WaypointGroupStore.displayName(WaypointGroupStore.DEFAULT))});

        layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        layout.addChild(new MultiLineTextWidget(this.title.func_150259_f().func_150255_a(new ChatStyle().func_150227_a(true)), this.fontRenderer).setMaxWidth(150).setCentered(true));

        // The checkbox is built every time but added only for non-native groups, so native groups
        // can never set deleteWaypoints.
        if (!nativeGroup)
        {
            layout.addChild(checkbox);
        }
        else
        {
            layout.addChild(new MultiLineTextWidget(new ChatComponentTranslation("jm.waypoint.delete_group_native.purge"),
                    this.fontRenderer).setMaxWidth(150).setCentered(true));
        }

        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(GUI_PROCEED.func_150254_d()) + 10, 20, new ChatComponentTranslation("jm.common.delete"), btn -> this.delete()));
        bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 10, 20, GUI_CANCEL, btn -> this.func_146281_b()));

        layout.addChild(bottomButtons);
        layout.visitWidgets(this::addRenderable);
        repositionElements();
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks)
    {
        this.renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    private void delete()
    {
        // The first value is always true here, meaning deletion was confirmed; the second copies
        // the checkbox state.
        this.setResponseAndClose(new Tuple2<>(true, deleteWaypoints));
    }

    private void setDeleteWaypoints(boolean deleteWaypoints)
    {
        this.deleteWaypoints = deleteWaypoints;
    }

    @Override
    protected void onClosed()
    {
        // The callback runs before the screen's own close.
        this.onClose.closed(this.response);
        super.func_146281_b();
    }

}
