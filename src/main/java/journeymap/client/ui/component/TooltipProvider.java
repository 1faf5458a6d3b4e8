/*
 * Supplies wrapped tooltip lines and reports whether a mouse position hovers over the tooltip.
 */
package journeymap.client.ui.component;

import java.util.List;

public interface TooltipProvider {

    List<String> getWrappedTooltip();

    boolean isTooltipHovered(int mouseX, int mouseY);
}
