package journeymap.common.mixin.client;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.network.NetHandlerPlayClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives access to the current callback screen, kept in the private {@code guiScreenServer}
 * field of {@link NetHandlerPlayClient}.
 */
@Mixin(NetHandlerPlayClient.class)
public interface ClientPacketListenerAccessor {

    /**
     * Only a getter is generated, so the callback screen cannot be replaced through this
     * interface.
     */
    @Accessor("guiScreenServer")
    GuiScreen getCallbackScreen();
}
