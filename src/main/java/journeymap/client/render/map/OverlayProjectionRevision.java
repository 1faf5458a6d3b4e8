/*
 * Keeps a revision number that goes up by one whenever refresh sees a different center, zoom,
 * size, viewport or screen bounds than last time. A holder of an earlier number can compare it
 * with get() to tell that its projected positions are stale.
 */
package journeymap.client.render.map;

import java.awt.geom.Rectangle2D;
import java.util.Objects;

final class OverlayProjectionRevision
{
    private long revision;
    private boolean initialized;
    private double centerBlockX;
    private double centerBlockZ;
    private int zoom;
    private int width;
    private int height;
    private Rectangle2D.Double viewPortBounds;
    private Rectangle2D.Double screenBounds;

    long get()
    {
        return revision;
    }

    /**
     * The first call always bumps the counter, so it returns 1 on a new instance. Double.compare
     * treats NaN as equal to itself and 0.0 as different from -0.0.
     */
    long refresh(double centerBlockX, double centerBlockZ, int zoom, int width, int height, Rectangle2D.Double viewPortBounds, Rectangle2D.Double screenBounds)
    {
        boolean viewPortChanged = !Objects.equals(this.viewPortBounds, viewPortBounds);
        boolean screenChanged = !Objects.equals(this.screenBounds, screenBounds);
        if (initialized
            && Double.compare(this.centerBlockX, centerBlockX) == 0
            && Double.compare(this.centerBlockZ, centerBlockZ) == 0
            && this.zoom == zoom
            && this.width == width
            && this.height == height
            && !viewPortChanged
            && !screenChanged)
        {
            return revision;
        }

        initialized = true;
        this.centerBlockX = centerBlockX;
        this.centerBlockZ = centerBlockZ;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        if (viewPortChanged)
        {
            // Copies are kept so that if a caller changes its rectangle afterwards, the next
            // refresh still sees it as a change.
            this.viewPortBounds = copyBounds(viewPortBounds);
        }
        if (screenChanged)
        {
            this.screenBounds = copyBounds(screenBounds);
        }
        return ++revision;
    }

    private static Rectangle2D.Double copyBounds(Rectangle2D.Double bounds)
    {
        return bounds == null ? null : new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
