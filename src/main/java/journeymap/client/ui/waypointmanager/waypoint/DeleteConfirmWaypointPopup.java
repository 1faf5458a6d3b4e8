/*
 * Asks the player to confirm deleting a waypoint, with the waypoint's name in the title. A
 * checkbox, checked at first, sets whether later deletes will ask again. Delete saves that choice
 * only when the box is unchecked, then closes with a true response. On close, the screen closes
 * first and then the stored callback receives the response.
 */
package journeymap.client.ui.waypointmanager.waypoint;

import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;
import journeymap.common.waypoint.WaypointGroupStore;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

public class DeleteConfirmWaypointPopup extends PopupButtonScreen<Boolean>
{
    private static final IChatComponent GUI_PROCEED = new ChatComponentTranslation("gui.proceed");
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    /**
     * Starts true to match the checkbox's initial state; it changes only through
     * setShowConfirmation.
     */
    private boolean showConfirmation = true;

    protected DeleteConfirmWaypointPopup(Waypoint waypoint)
    {
        super(new ChatComponentTranslation("jm.waypoint.delete.confirm.title", waypoint.getName()));
    }

    @Override
    public void func_73866_w_()
    {
        // Drops renderables from any earlier init before the widgets are registered again below.
        clearRenderables();

        // Options
        CheckBox checkbox = new CheckBox(Constants.getString("jm.waypoint.delete_waypoint.confirm.checkbox"), true, b -> setShowConfirmation(((CheckBox) b).getToggled()));
        // The tooltip text takes the display name of the default waypoint group as its argument.
        checkbox.setTooltip(new String[]{Constants.getString("jm.waypoint.delete_waypoint.confirm.checkbox.tooltip", WaypointGroupStore.displayName(WaypointGroupStore.DEFAULT))});

        layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        layout.addChild(new MultiLineTextWidget(title.func_150259_f().func_150255_a(
                new ChatStyle().func_150227_a(true)), fontRenderer).setMaxWidth(150).setCentered(true));
        layout.addChild(checkbox);

        // Ok & Cancel
        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        // Clicking this button runs delete(); its width is measured from the "gui.proceed" text
        // plus 10.
        bottomButtons.addChild(
                new Button(
                        fontRenderer.func_78256_a(GUI_PROCEED.func_150254_d()) + 10, 20,
                        new ChatComponentTranslation("jm.common.delete"), b -> delete()));

        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 10, 20, GUI_CANCEL,
                b -> func_146281_b()));
        layout.addChild(bottomButtons);

        // Render to the screen
        layout.visitWidgets(widget -> addRenderable(widget));

        repositionElements();
    }

    @Override
    public void renderPopupScreen(int mouseX, int mouseY, float partialTicks)
    {
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    /**
     * A null value counts as false.
     */
    private void setShowConfirmation(Boolean show)
    {
        showConfirmation = Boolean.TRUE.equals(show);
    }

    private void delete()
    {
        // Only an unchecked box writes the property, so leaving it checked never turns the prompt
        // back on.
        if (!this.showConfirmation)
        {
            JourneymapClient.getInstance().getWaypointProperties().showDeleteConfirmation.set(false);
        }

        setResponseAndClose(true);
    }

    @Override
    public void setOnClosed(OnClose<Boolean> onClose)
    {
        // Replaces any earlier callback; onClosed calls whichever one is stored last.
        this.onClose = onClose;
    }

    @Override
    protected void onClosed()
    {
        // The screen closes before the callback runs; after Delete the callback receives true.
        super.func_146281_b();
        onClose.closed(response);
    }
}
