package journeymap.common.mixin.client;

import net.minecraft.client.gui.GuiYesNo;
import net.minecraft.client.gui.GuiYesNoCallback;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives access to a yes/no question's texts, the callback it answers and the id it answers with,
 * so that another question can take its place.
 */
@Mixin(GuiYesNo.class)
public interface GuiYesNoAccessor {

    /**
     * The parentScreen field holds the callback that receives the answer, so a replacement
     * question can answer the same callback.
     */
    @Accessor("parentScreen")
    GuiYesNoCallback journeymap$getCallback();

    @Accessor("messageLine1")
    String journeymap$getTitle();

    @Accessor("messageLine2")
    String journeymap$getMessage();

    @Accessor("confirmButtonText")
    String journeymap$getYesText();

    @Accessor("cancelButtonText")
    String journeymap$getNoText();

    /**
     * The id sent back with the answer, which lets the callback tell its questions apart.
     */
    @Accessor("parentButtonClickedId")
    int journeymap$getId();
}
