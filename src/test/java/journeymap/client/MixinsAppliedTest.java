package journeymap.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import journeymap.client.texture.TextureAccess;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.junit.jupiter.api.Test;

/**
 * The tests run inside the LaunchWrapper stand-in, where the mixin library applies the mod's
 * mixins: a DynamicTexture answers through DynamicTextureMixin's accessor.
 */
class MixinsAppliedTest {
    @Test
    void dynamicTextureAnswersThroughItsMixin() {
        assertInstanceOf(LaunchClassLoader.class, getClass().getClassLoader());
        TextureAccess texture = (TextureAccess) new DynamicTexture(4, 2);
        assertEquals(4, texture.journeymap$getWidth());
    }
}
