/*
 * Exposes the ghast model's body part; the unnamed accessor targets the field "body", derived from
 * getBody.
 */
package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelGhast;
import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelGhast.class)
public interface GhastModelMixin {
    @Accessor
    ModelRenderer getBody();
}
