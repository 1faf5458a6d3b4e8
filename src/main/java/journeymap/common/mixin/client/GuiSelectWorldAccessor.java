package journeymap.common.mixin.client;

import net.minecraft.client.gui.GuiSelectWorld;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Gives access to the world list's save folder names.
 */
@Mixin(GuiSelectWorld.class)
public interface GuiSelectWorldAccessor {

    /** The folder name of the save at the index in the list. */
    @Invoker("getSaveFileName")
    String journeymap$getSaveFileName(int index);
}
