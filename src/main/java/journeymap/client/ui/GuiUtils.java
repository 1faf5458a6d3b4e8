package journeymap.client.ui;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;

/**
 * Drawing shared by the mod's screens.
 */
public final class GuiUtils {

    private GuiUtils() {
    }

    /**
     * A dark, nearly opaque panel with a one-pixel grey border drawn just inside its bounds.
     */
    public static void drawPopupPanel(int x, int y, int width, int height) {
        RenderContext ctx = RenderBackends.get().context(null);
        // The fill goes first so the border lines draw over its edges.
        DrawUtil.drawRectangle(ctx, x, y, width, height, 0x101010, 0.9F);
        DrawUtil.drawRectangle(ctx, x, y, width, 1, 0x808080, 1.0F);
        DrawUtil.drawRectangle(ctx, x, y + height - 1, width, 1, 0x808080, 1.0F);
        // The side strips start at y + 1 and are height - 2 tall, so they fit between the top and
        // bottom rows. A height of 20 gives rows 1 to 18, and no pixel is drawn twice.
        DrawUtil.drawRectangle(ctx, x, y + 1, 1, height - 2, 0x808080, 1.0F);
        DrawUtil.drawRectangle(ctx, x + width - 1, y + 1, 1, height - 2, 0x808080, 1.0F);
    }
}
