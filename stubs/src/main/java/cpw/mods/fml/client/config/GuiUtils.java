// Stand-in for Forge 1.7.10's GUI drawing helpers (cpw.mods.fml.client.config.GuiUtils); nothing renders.
package cpw.mods.fml.client.config;

import net.minecraft.util.ResourceLocation;

public class GuiUtils {

    /**
     * Draws a box of any size from a texture region, its borders kept and its middle stretched; nothing renders.
     */
    public static void drawContinuousTexturedBox(ResourceLocation res, int x, int y, int u, int v, int width, int height, int textureWidth, int textureHeight, int topBorder, int bottomBorder, int leftBorder, int rightBorder, float zLevel) {
    }
}
