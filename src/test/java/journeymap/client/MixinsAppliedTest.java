package journeymap.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import journeymap.client.texture.TextureAccess;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.junit.jupiter.api.Test;

/**
 * The tests run inside the LaunchWrapper stand-in, where the mixin library applies the mod's
 * mixins: a DynamicTexture takes DynamicTextureMixin's interface.
 */
class MixinsAppliedTest {
    @Test
    void dynamicTextureTakesItsMixin() {
        // Only a class loaded through LaunchClassLoader passes the mixin transformer. Under the
        // JVM's loader, the next check would fail.
        assertInstanceOf(LaunchClassLoader.class, getClass().getClassLoader());
        assertInstanceOf(TextureAccess.class, new DynamicTexture(4, 2));
    }
}
