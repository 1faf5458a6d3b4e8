package journeymap.client.ui.component.layouts;

import java.util.function.Consumer;

/**
 * An element that places child elements. Moving a layout moves its children with it.
 */
public interface Layout extends LayoutElement {

    /**
     * Visits the leaf elements, descending into nested layouts instead of visiting them.
     */
    void visitWidgets(Consumer<LayoutElement> visitor);

    /**
     * Places the children from this layout's position and updates its size to fit them.
     */
    void arrangeElements();
}
