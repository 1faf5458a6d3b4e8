// Stand-in for Minecraft 1.7.10: the base of the GUI classes' drawing helpers. Nothing renders: shapes are no-ops,
// text goes to the FontRenderer.
package net.minecraft.client.gui;

public class Gui {
    protected float field_73735_i;

    /** Fills a rectangle (no-op). */
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
    }

    /** Fills a rectangle with a vertical gradient (no-op). */
    protected void func_73733_a(int left, int top, int right, int bottom, int startColor, int endColor) {
    }

    /** Draws the text with a shadow, centred on x. */
    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) {
        font.func_78261_a(text, x - font.func_78256_a(text) / 2, y, color);
    }
}
