/*
 * Abstract base for rows in the waypoint manager's lists: it holds shared background colours,
 * click-tracking fields and a helper that draws a one-pixel outline. Subclasses supply the layout,
 * initialisation and repositioning. ToolTipMeta wraps a fixed set of tooltip lines as slot
 * metadata.
 */
package journeymap.client.ui.waypointmanager;

import java.awt.Color;
import java.util.List;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.LayoutSlot;
import journeymap.client.ui.component.layouts.Layout;
import journeymap.client.ui.option.SlotMetadata;

public abstract class ManagerSlot extends LayoutSlot implements Comparable<ManagerSlot> {
    /**
     * These colours are static and non-final, so they are shared by every slot.
     */
    protected static Integer background = new Color(20, 20, 20).getRGB();
    public static Integer backgroundHover = new Color(40, 40, 40).getRGB();

    protected long lastClickTime;
    protected int lastClickButton;
    protected boolean doubleclick;

    /**
     * Draws four rectangles, each one wide: the bottom edge sits at y+height, and the right edge
     * at x+width is height+1 tall so the corners meet. For x=10 and width=50, the right line is
     * drawn at 60.
     */
    public void outline(int x, int y, int width, int height, int color, float alpha) {
        RenderContext ctx = RenderBackends.get().context(null);
        // top
        DrawUtil.drawRectangle(ctx, x, y, width, 1.0, color, alpha);
        // bottom
        DrawUtil.drawRectangle(ctx, x, y + height, width, 1.0, color, alpha);
        // left
        DrawUtil.drawRectangle(ctx, x, y + 1, 1.0, height - 1, color, alpha);
        // right
        DrawUtil.drawRectangle(ctx, x + width, y, 1.0, height + 1, color, alpha);
    }

    @Override
    public abstract void repositionElements();

    @Override
    public abstract void init();

    @Override
    public abstract Layout getLayout();

    public static class ToolTipMeta extends SlotMetadata<ManagerSlot> {
        String[] tooltips;

        public ToolTipMeta(String[] tooltips) {
            // Every field of the parent metadata is null or false; only the tooltip array is read
            // back here.
            super(null, null, null, null, null, false);
            this.tooltips = tooltips;
        }

        public ToolTipMeta(List<String> tooltips) {
            this(tooltips.toArray(new String[0]));
        }

        @Override
        public String[] getTooltip() {
            return tooltips;
        }
    }
}
