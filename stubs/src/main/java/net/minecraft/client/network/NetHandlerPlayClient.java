// Stand-in for Minecraft 1.7.10: the client's play connection; only the screen it returns to (guiScreenServer).
package net.minecraft.client.network;

import net.minecraft.client.gui.GuiScreen;

public class NetHandlerPlayClient {
    /** The screen shown again when the connection closes; read through the mod's ClientPacketListenerAccessor. */
    private final GuiScreen guiScreenServer;

    public NetHandlerPlayClient(GuiScreen guiScreenServer) {
        this.guiScreenServer = guiScreenServer;
    }
}
