/*
 * Scroll list for color palette items that passes its position and size to ScrollListPane
 * unchanged and draws no background of its own.
 */
package journeymap.client.ui.colorpalette;

import journeymap.client.ui.component.ScrollListPane;

import net.minecraft.client.Minecraft;

public class ColorPaletteScrollList<T extends ColorPaletteItem> extends ScrollListPane<T> {
    public ColorPaletteScrollList(Minecraft mc, int x, int y, int width, int height, int slotHeight) {
        super(mc, x, y, width, height, slotHeight);
    }

    /**
     * Left empty, so nothing is drawn behind the rows.
     */
    @Override
    protected void renderBackground(int mouseX, int mouseY, float partialTicks) {
    }
}
