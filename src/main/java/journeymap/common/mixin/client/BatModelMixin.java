/*
 * Exposes the bat model's head part, read from the private batHead field, through a
 * Mixin-generated getter.
 */
package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelBat;
import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelBat.class)
public interface BatModelMixin {
    @Accessor("batHead")
    ModelRenderer getHead();
}
