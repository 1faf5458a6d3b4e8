package journeymap.client.ui.component.layouts;

/**
 * Empty space of a fixed size in a layout; it draws nothing.
 */
public class SpacerElement implements LayoutElement {
    /**
     * The position is kept even though nothing is drawn, so a screen can draw into the spacer's
     * area after layout.
     */
    private int x;
    private int y;
    private final int width;
    private final int height;

    public SpacerElement(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A spacer with no width, only height.
     */
    public static SpacerElement height(int height) {
        // In a vertical layout this adds a gap without widening the layout.
        return new SpacerElement(0, height);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setPosX(int x) {
        this.x = x;
    }

    @Override
    public void setPosY(int y) {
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
        // a spacer only takes up room
    }
}
