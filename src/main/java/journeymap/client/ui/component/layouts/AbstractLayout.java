package journeymap.client.ui.component.layouts;

import java.util.List;
import java.util.function.Consumer;

/**
 * Position, size, moving and drawing shared by the layouts; each layout places its children in
 * {@link #arrangeElements()}.
 */
public abstract class AbstractLayout implements Layout {
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    /** The direct children, in the order they were added. */
    protected abstract List<LayoutElement> elements();

    @Override
    public void visitWidgets(Consumer<LayoutElement> visitor) {
        for (LayoutElement element : elements()) {
            // Nested layouts are flattened: the visitor only ever gets leaf elements, never a
            // layout.
            if (element instanceof Layout) {
                ((Layout) element).visitWidgets(visitor);
            } else {
                visitor.accept(element);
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
        // Children keep their offsets. Moving from 10 to 30 moves a child at 15 to 35.
        final int delta = x - this.x;
        for (LayoutElement element : elements()) {
            element.setPosX(element.getX() + delta);
        }
        this.x = x;
    }

    @Override
    public void setPosY(int y) {
        final int delta = y - this.y;
        for (LayoutElement element : elements()) {
            element.setPosY(element.getY() + delta);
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
        // Drawn in child order, so later children paint over earlier ones.
        visitWidgets(widget -> widget.render(mouseX, mouseY, partialTick));
    }
}
