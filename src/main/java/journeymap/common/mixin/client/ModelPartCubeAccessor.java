package journeymap.common.mixin.client;

import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.TexturedQuad;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the {@code quadList} of a {@link ModelBox}.
 */
@Mixin(ModelBox.class)
public interface ModelPartCubeAccessor {
    /**
     * Exposes ModelBox's private quadList array through a Mixin-generated accessor.
     */
    @Accessor("quadList")
    TexturedQuad[] getQuadList();
}
