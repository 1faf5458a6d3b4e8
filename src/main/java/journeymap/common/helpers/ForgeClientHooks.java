/*
 * Client-side platform service for Forge. It picks the still lava or water sprite from the block
 * texture map for a fluid block and gives water a fixed tint while everything else gets none. It
 * also compares key codes for key bindings and passes plugin discovery to ForgeHooks with the
 * client plugin interface.
 */
package journeymap.common.helpers;

import java.util.List;

import journeymap.api.services.ClientPlatformService;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.client.model.block.BlockMD;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.settings.KeyBinding;

public class ForgeClientHooks implements ClientPlatformService
{
    private static final int NO_TINT = 0xffffff;

    public ForgeClientHooks() {}

    @Override
    public TextureAtlasSprite getTextureAtlasSprite(final BlockMD blockMD)
    {
        // Any block that is not lava gets the water sprite, not only water blocks.
        String loc = blockMD.isLava()
            ? "minecraft:blocks/lava_still"
            : "minecraft:blocks/water_still";

        return Minecraft.func_71410_x()
                .func_147117_R()
                .func_110572_b(loc);
    }

    @Override
    public int getFluidTint(final BlockMD blockMD)
    {
        if (blockMD.isWater())
        {
            return 0x3F76E4; // Water blue (4159204)
        }
        return NO_TINT;
    }

    @Override
    public boolean screenKeyPressedModifier(final KeyBinding keyBinding,
                                            final int keyCode,
                                            final int scanCode,
                                            final int modifiers)
    {
        // Only the key code is compared, and scanCode and modifiers are ignored, so a binding
        // matches whatever modifier keys are held.
        return keyBinding.func_151463_i() == keyCode;
    }

    @Override
    public List<Class<?>> getClientPluginScanResult()
    {
        return ForgeHooks.getPluginScanResult(IClientPlugin.class);
    }
}
