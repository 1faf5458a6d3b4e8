package journeymap.client.ui.component.layouts;

import java.util.ArrayList;
import java.util.List;

/**
 * Places its children one after another, left to right or top to bottom, with a fixed spacing
 * between them. Its size fits the children: their lengths plus the spacing along the line, and
 * the largest child across it. Across the line each child is aligned by its {@link LayoutSettings}.
 */
public class LinearLayout extends AbstractLayout {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private final Orientation orientation;
    private final List<Child> children = new ArrayList<>();
    /**
     * Copied into each child at addChild, so changes made here only affect children added later.
     */
    private final LayoutSettings defaultChildLayoutSettings = LayoutSettings.defaults();
    private int spacing;

    /**
     * The spacing stays 0 unless it is set.
     */
    public LinearLayout(int x, int y, Orientation orientation) {
        this.x = x;
        this.y = y;
        this.orientation = orientation;
    }

    public LinearLayout(Orientation orientation, int spacing) {
        this(0, 0, orientation);
        this.spacing = spacing;
    }

    public static LinearLayout horizontal(int spacing) {
        return new LinearLayout(Orientation.HORIZONTAL, spacing);
    }

    public static LinearLayout vertical(int spacing) {
        LinearLayout layout = new LinearLayout(0, 0, Orientation.VERTICAL);
        layout.spacing = spacing;
        return layout;
    }

    /**
     * Sets the gap between children; returns this so calls can be chained.
     */
    public LinearLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    /**
     * The settings a child added without its own gets: a copy of these as they are when it is
     * added.
     */
    public LayoutSettings defaultChildLayoutSetting() {
        return defaultChildLayoutSettings;
    }

    public <T extends LayoutElement> T addChild(T child) {
        return addChild(child, defaultChildLayoutSettings.copy());
    }

    public <T extends LayoutElement> T addChild(T child, LayoutSettings settings) {
        children.add(new Child(child, settings));
        return child;
    }

    @Override
    public void arrangeElements() {
        // Nested layouts are arranged first so their sizes are known.
        for (Child child : children) {
            if (child.element instanceof Layout) {
                ((Layout) child.element).arrangeElements();
            }
        }

        final boolean horizontal = orientation == Orientation.HORIZONTAL;
        int length = 0;
        int thickness = 0;
        // The thickness must be known before placing anything, because cross-axis alignment uses
        // the free space beside each child.
        for (Child child : children) {
            thickness = Math.max(thickness, horizontal ? child.element.getHeight() : child.element.jmGetWidth());
        }

        for (int i = 0; i < children.size(); i++) {
            final Child child = children.get(i);
            final LayoutElement element = child.element;
            // Spacing only goes between children. For example, widths 20 and 30 with spacing 4
            // give a length of 54.
            if (i > 0) {
                length += spacing;
            }
            if (horizontal) {
                element.setPosX(x + length);
                // For example, yAlignment 0.5 with thickness 30 and a 10 px child gives y + 10.
                element.setPosY(y + Math.round(child.settings.yAlignment * (thickness - element.getHeight())));
                length += element.jmGetWidth();
            } else {
                element.setPosX(x + Math.round(child.settings.xAlignment * (thickness - element.jmGetWidth())));
                element.setPosY(y + length);
                length += element.getHeight();
            }
        }

        // An empty layout is 0 by 0.
        this.width = horizontal ? length : thickness;
        this.height = horizontal ? thickness : length;
    }

    /**
     * Goes through setPosX and setPosY, so the children move along as Layout describes.
     */
    public void setPosition(int x, int y) {
        setPosX(x);
        setPosY(y);
    }

    @Override
    protected List<LayoutElement> elements() {
        // A new list on each call. Adding to it does not add children.
        return children.stream().map(child -> child.element).toList();
    }

    private static final class Child {
        final LayoutElement element;
        final LayoutSettings settings;

        Child(LayoutElement element, LayoutSettings settings) {
            this.element = element;
            this.settings = settings;
        }
    }
}
