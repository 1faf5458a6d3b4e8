/*
 * Exposes the dragon model's head part; since no name is given, Mixin derives the target field
 * "head" from getHead.
 */
package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelDragon;
import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelDragon.class)
public interface EnderDragonRendererMixin {
    @Accessor
    ModelRenderer getHead();
}
