/*
 * Abstract list slot that carries a layout, plus hooks to initialize and reposition its elements.
 */
package journeymap.client.ui.component;

import journeymap.client.ui.component.layouts.Layout;

public abstract class LayoutSlot<T> extends Slot<T> {

    public abstract Layout getLayout();

    public abstract void init();

    public abstract void repositionElements();

}
