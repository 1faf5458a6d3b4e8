/*
 * Exposes the blaze model's head part, read from its blazeHead field, through a getter that Mixin
 * generates.
 */
package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelBlaze;
import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelBlaze.class)
public interface BlazeModelMixin {
    @Accessor("blazeHead")
    ModelRenderer getHead();
}
