/*
 * Opens the chat screen prefilled with a given string or a waypoint's chat string, and after the
 * parent's setup calls func_146196_d on the inherited field_146415_a.
 */
package journeymap.client.ui.waypointmanager;

import journeymap.client.waypoint.ClientWaypointImpl;

import net.minecraft.client.gui.GuiChat;

public class WaypointChat extends GuiChat {
    public WaypointChat(ClientWaypointImpl waypoint) {
        this(waypoint.toChatString());
    }

    public WaypointChat(String text) {
        super(text);
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        field_146415_a.func_146196_d();
    }
}
