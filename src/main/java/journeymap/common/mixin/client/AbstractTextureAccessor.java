package journeymap.common.mixin.client;

import net.minecraft.client.renderer.texture.AbstractTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the GL texture object id from {@code AbstractTexture}, stored in its private
 * {@code glTextureId} field.
 */
@Mixin(AbstractTexture.class)
public interface AbstractTextureAccessor {
    /**
     * DynamicTextureMixin treats an id of -1 as a released texture with no GL object.
     */
    @Accessor("glTextureId")
    int journeymap$getGlTextureId();
}
