package journeymap.api.v2.client.display;

import java.awt.geom.Point2D;

import journeymap.api.v2.client.fullscreen.ModPopupMenu;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.util.BlockPos;

/**
 * Receives the mouse events of an overlay on the fullscreen map.
 */
public interface IOverlayListener {
    /**
     * An overlay with a listener counts as interactive and is prepared into the fullscreen map's
     * interactive view.
     */
    void onMouseMove(UIState mapState, Point2D.Double mousePosition, BlockPos blockPosition);

    /**
     * @return true when the click was handled here, so the map does not handle it too
     */
    boolean onMouseClick(UIState mapState, Point2D.Double mousePosition, BlockPos blockPosition, int mouseButton, boolean doubleClick);

    void onOverlayMenuPopup(UIState mapState, Point2D.Double mousePosition, BlockPos blockPosition, ModPopupMenu modPopupMenu);
}
