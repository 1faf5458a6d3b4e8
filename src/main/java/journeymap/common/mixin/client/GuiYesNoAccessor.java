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

    @Accessor("field_146355_a")
    GuiYesNoCallback journeymap$getCallback();

    @Accessor("field_146351_f")
    String journeymap$getTitle();

    @Accessor("field_146354_r")
    String journeymap$getMessage();

    @Accessor("field_146352_g")
    String journeymap$getYesText();

    @Accessor("field_146356_h")
    String journeymap$getNoText();

    @Accessor("field_146357_i")
    int journeymap$getId();
}
