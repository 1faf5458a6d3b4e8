// Stand-in for Minecraft 1.7.10: the GUI size: the display size divided by the largest scale (auto GUI scale) that
// keeps at least 320 x 240.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int scaledWidth;
    private final int scaledHeight;
    private int scaleFactor = 1;

    public ScaledResolution(Minecraft mc, int displayWidth, int displayHeight) {
        // Ignores mc's GUI scale setting, unlike 1.7.10.
        while (displayWidth / (scaleFactor + 1) >= 320 && displayHeight / (scaleFactor + 1) >= 240) {
            scaleFactor++;
        }
        scaledWidth = (int) Math.ceil((double) displayWidth / scaleFactor);
        scaledHeight = (int) Math.ceil((double) displayHeight / scaleFactor);
    }

    public int func_78326_a() {
        return scaledWidth;
    }

    public int func_78328_b() {
        return scaledHeight;
    }
}
