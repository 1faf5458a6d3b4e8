package journeymap.api.services;

import java.util.List;

import journeymap.client.model.block.BlockMD;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.settings.KeyBinding;

/**
 * What the mod needs from the mod loader on the client.
 */
public interface ClientPlatformService {
    TextureAtlasSprite getTextureAtlasSprite(BlockMD blockMD);

    int getFluidTint(BlockMD blockMD);

    boolean screenKeyPressedModifier(KeyBinding keyBinding, int keyCode, int scanCode, int modifiers);

    /**
     * Each class is cast when loaded. One that is not an IClientPlugin is logged and skipped.
     */
    List<Class<?>> getClientPluginScanResult();
}
