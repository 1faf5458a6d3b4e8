package journeymap.client.ui.component.layouts;

/**
 * Anything a {@link Layout} can place: it has a position and a size, and draws itself.
 */
public interface LayoutElement {

    int getX();

    int getY();

    /**
     * Layouts set screen positions, not offsets from the parent.
     */
    void setPosX(int x);

    void setPosY(int y);

    int jmGetWidth();

    int getHeight();

    void render(int mouseX, int mouseY, float partialTick);
}
