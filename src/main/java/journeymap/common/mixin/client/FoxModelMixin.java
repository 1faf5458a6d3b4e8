package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the head part of E.T. Futurum's fox model
 * ({@code ganymedes01.etfuturum.client.model.ModelFox}). Pseudo-mixin, so it is
 * inert when E.T. Futurum is absent.
 */
@Pseudo
@Mixin(targets = "ganymedes01.etfuturum.client.model.ModelFox")
public interface FoxModelMixin {
    /**
     * remap = false keeps the literal field name head. Cast a model to this interface only if it
     * is that fox class.
     */
    @Accessor(value = "head", remap = false)
    ModelRenderer getFoxHead();
}
