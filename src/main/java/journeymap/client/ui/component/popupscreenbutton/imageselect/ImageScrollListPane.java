/*
 * A scroll-list pane for image rows that uses the client's Minecraft instance and draws neither a
 * background nor a selection highlight. It gets this by overriding those two render hooks with
 * empty bodies.
 */
package journeymap.client.ui.component.popupscreenbutton.imageselect;

import journeymap.client.ui.component.ScrollListLayoutPane;

import net.minecraft.client.Minecraft;

public class ImageScrollListPane<T extends ImageListSlot> extends ScrollListLayoutPane<ImageListSlot> {

    public ImageScrollListPane(int x, int y, int width, int height, int slotHeight) {
        super(Minecraft.func_71410_x(), x, y, width, height, slotHeight);
    }

    @Override
    protected void renderBackground(int mouseX, int mouseY, float partialTicks) {

    }

    @Override
    protected void renderSelection(int top, int width, int height, int outerColor, int innerColor) {

    }
}
