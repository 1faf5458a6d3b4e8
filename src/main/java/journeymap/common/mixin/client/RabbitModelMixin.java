package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the head parts of E.T. Futurum's rabbit model
 * ({@code ganymedes01.etfuturum.client.model.ModelRabbit}): head, ears and nose.
 * <p>
 * The accessors are {@code remap = false}, as the field names are used as-is.
 * <p>
 * Pseudo-mixin: inert when E.T. Futurum is absent.
 */
@Pseudo
@Mixin(targets = "ganymedes01.etfuturum.client.model.ModelRabbit")
public interface RabbitModelMixin {
    /**
     * Each value must match the mod's field name exactly, or the accessor cannot bind. Getter
     * names can change freely.
     */
    @Accessor(value = "rabbitHead", remap = false)
    ModelRenderer getRabbitHead();

    @Accessor(value = "rabbitRightEar", remap = false)
    ModelRenderer getRabbitRightEar();

    @Accessor(value = "rabbitLeftEar", remap = false)
    ModelRenderer getRabbitLeftEar();

    @Accessor(value = "rabbitNose", remap = false)
    ModelRenderer getRabbitNose();
}
