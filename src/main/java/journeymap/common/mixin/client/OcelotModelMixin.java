/*
 * Exposes the ocelot model's head part, read from the ocelotHead field, through a getter that
 * Mixin generates.
 */
package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelOcelot;
import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelOcelot.class)
public interface OcelotModelMixin {
    @Accessor("ocelotHead")
    ModelRenderer getHead();
}
