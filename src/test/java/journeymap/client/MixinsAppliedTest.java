package journeymap.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;

import journeymap.client.texture.TextureAccess;
import journeymap.client.ui.waypointmanager.WaypointManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tests run inside the LaunchWrapper stand-in, where the mixin library applies the mod's
 * mixins: the waypoint manager's key opens it and its first frame draws (its textures are
 * DynamicTextures sized through DynamicTextureMixin).
 */
class MixinsAppliedTest {
    @Test
    void waypointManagerKeyOpensTheManagerAndItDraws(@TempDir File gameDir) throws Exception {
        assertInstanceOf(LaunchClassLoader.class, getClass().getClassLoader());
        Host host = new Host(gameDir);
        host.start("Player");

        TextureAccess texture = (TextureAccess) new DynamicTexture(4, 2);
        assertEquals(4, texture.journeymap$getWidth());

        host.input("key N");
        host.input("screen");
        assertInstanceOf(WaypointManager.class, Minecraft.func_71410_x().field_71462_r);
        assertTrue(Host.OUTPUT.contains("  text \"Waypoints\" at 186,14"));
    }
}
