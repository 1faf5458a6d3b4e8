package journeymap.client.ui.component.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Places elements inside a frame. As a layout, each child is aligned in the frame by its
 * {@link LayoutSettings}; the frame is at least its minimum size and grows to fit its largest
 * child.
 */
public class FrameLayout implements Layout {
    private final List<LayoutElement> children = new ArrayList<>();
    private final List<LayoutSettings> settings = new ArrayList<>();
    private final int minWidth;
    private final int minHeight;
    private int x;
    private int y;
    private int width;
    private int height;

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
            child.setPosX(x + Math.round(settings.get(i).xAlignment * (w - child.jmGetWidth())));
            child.setPosY(y + Math.round(settings.get(i).yAlignment * (h - child.getHeight())));
        }
    }

    @Override
    public void visitWidgets(Consumer<LayoutElement> visitor) {
        for (LayoutElement child : children) {
            if (child instanceof Layout) {
                ((Layout) child).visitWidgets(visitor);
            } else {
                visitor.accept(child);
            }
        }
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    /**
     * Moves the children by the same amount.
     */
    @Override
    public void setPosX(int x) {
        for (LayoutElement child : children) {
            child.setPosX(child.getX() + x - this.x);
        }
        this.x = x;
    }

    @Override
    public void setPosY(int y) {
        for (LayoutElement child : children) {
            child.setPosY(child.getY() + y - this.y);
        }
        this.y = y;
    }

    @Override
    public int jmGetWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        visitWidgets(widget -> widget.render(mouseX, mouseY, partialTick));
    }

    /**
     * Centres the element in the rectangle; an odd leftover pixel goes right or below.
     */
    public static void centerInRectangle(LayoutElement element, int x, int y, int width, int height) {
        element.setPosX(x + (width - element.jmGetWidth()) / 2);
        element.setPosY(y + (height - element.getHeight()) / 2);
    }
}
