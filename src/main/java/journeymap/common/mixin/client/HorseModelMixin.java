/*
 * Exposes the horse model's head-area parts: head, neck and mane resolve from their getter names,
 * while the ears map explicitly to horseLeftEar and horseRightEar.
 */
package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelHorse;
import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelHorse.class)
public interface HorseModelMixin {
    @Accessor
    ModelRenderer getHead();
    @Accessor("horseLeftEar")
    ModelRenderer getLeftEar();
    @Accessor("horseRightEar")
    ModelRenderer getRightEar();
    @Accessor
    ModelRenderer getNeck();
    @Accessor
    ModelRenderer getMane();
}
