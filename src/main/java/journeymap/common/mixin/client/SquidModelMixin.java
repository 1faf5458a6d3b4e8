/*
 * Exposes the squid model's body part, read from its squidBody field, through a getter that Mixin
 * generates.
 */
package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.model.ModelSquid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelSquid.class)
public interface SquidModelMixin {
    @Accessor("squidBody")
    ModelRenderer getBody();
}
