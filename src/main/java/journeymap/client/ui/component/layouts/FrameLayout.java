package journeymap.client.ui.component.layouts;

/**
 * Places elements inside a frame.
 */
public class FrameLayout {

    /**
     * Centres the element in the rectangle; an odd leftover pixel goes right or below.
     */
    public static void centerInRectangle(LayoutElement element, int x, int y, int width, int height) {
        element.setPosX(x + (width - element.jmGetWidth()) / 2);
        element.setPosY(y + (height - element.getHeight()) / 2);
    }
}
