/*
 * Lets the player pick the coordinate layout of the waypoint editor. Building the popup adds a
 * radio list bound to the coordinatesFormat property, then a Close button. Each pick that differs
 * is written and saved at once, and Close answers with whether any pick changed the stored layout.
 */
package journeymap.client.ui.waypointmanager.waypoint;

import journeymap.client.JourneymapClient;
import journeymap.client.properties.WaypointProperties;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.PropertiesRadioButtonListWidget;

import net.minecraft.util.ChatComponentTranslation;

/**
 * The waypoint editor's options: how the coordinate fields are laid out. A choice is stored in
 * the waypoint properties at once; Close answers true when the layout changed, so the editor
 * rebuilds its fields.
 */
public class EditorOptionsPopup extends PopupButtonScreen<Boolean>
{
    /**
     * Stays true once any pick has differed from the stored value, even if a later pick brings
     * back the first layout. For example, A to B then back to A still answers true.
     */
    private boolean changed = false;

    public EditorOptionsPopup()
    {
        super(new ChatComponentTranslation("jm.waypoint.editor.options"));
    }

    @Override
    public void func_73866_w_()
    {
        // Old widgets are cleared first, so building the popup again does not stack a second radio
        // list and Close button.
        clearRenderables();
        WaypointProperties properties = JourneymapClient.getInstance().getWaypointProperties();
        layout.addChild(new PropertiesRadioButtonListWidget<>("jm.waypoint.editor.options", properties.coordinatesFormat, this::onLayoutChosen));
        ChatComponentTranslation close = new ChatComponentTranslation("jm.common.close");
        // The button is the label's pixel width plus 20 pixels of padding, and 20 pixels high.
        layout.addChild(new Button(fontRenderer.func_78256_a(close.func_150254_d()) + 20, 20, close, b -> setResponseAndClose(changed)));
        layout.visitWidgets(this::addRenderable);
        repositionElements();
    }

    private void onLayoutChosen(CoordinatesLayout value)
    {
        WaypointProperties properties = JourneymapClient.getInstance().getWaypointProperties();
        // Picking the layout already stored writes nothing and leaves changed as it was.
        if (properties.coordinatesFormat.get() != value)
        {
            properties.coordinatesFormat.set(value);
            properties.coordinatesFormat.save();
            changed = true;
        }
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks)
    {
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }
}
