package journeymap.client.ui.component.layouts;

import java.util.ArrayList;
import java.util.List;

/**
 * Places elements inside a frame. As a layout, each child is aligned in the frame by its
 * {@link LayoutSettings}; the frame is at least its minimum size and grows to fit its largest
 * child.
 */
public class FrameLayout extends AbstractLayout {
    /**
     * Parallel to settings: index i of children uses settings.get(i), so both lists must always be
     * added to together, as addChild does.
     */
    private final List<LayoutElement> children = new ArrayList<>();
    private final List<LayoutSettings> settings = new ArrayList<>();
    private final int minWidth;
    private final int minHeight;

    public FrameLayout(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.width = minWidth;
        this.height = minHeight;
    }

    public <T extends LayoutElement> T addChild(T child, LayoutSettings layoutSettings) {
        children.add(child);
        settings.add(layoutSettings);
        return child;
    }

    @Override
    public void arrangeElements() {
        int w = minWidth;
        int h = minHeight;
        // Nested layouts are arranged first so the sizes read below are up to date.
        for (LayoutElement child : children) {
            if (child instanceof Layout) {
                ((Layout) child).arrangeElements();
            }
            w = Math.max(w, child.jmGetWidth());
            h = Math.max(h, child.getHeight());
        }
        this.width = w;
        this.height = h;
        for (int i = 0; i < children.size(); i++) {
            final LayoutElement child = children.get(i);
            // Offset is alignment times the free space, rounded. For example, 0.5 in a 100 px
            // frame with a 40 px child gives x + 30.
            child.setPosX(x + Math.round(settings.get(i).xAlignment * (w - child.jmGetWidth())));
            child.setPosY(y + Math.round(settings.get(i).yAlignment * (h - child.getHeight())));
        }
    }

    /**
     * Centres the element in the rectangle; an odd leftover pixel goes right or below.
     */
    public static void centerInRectangle(LayoutElement element, int x, int y, int width, int height) {
        // Integer division. For example, 100 px of room and a 41 px element gives x + 29.
        element.setPosX(x + (width - element.jmGetWidth()) / 2);
        element.setPosY(y + (height - element.getHeight()) / 2);
    }

    @Override
    protected List<LayoutElement> elements() {
        return children;
    }
}
