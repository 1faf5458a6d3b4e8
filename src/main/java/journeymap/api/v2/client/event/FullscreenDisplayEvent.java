package journeymap.api.v2.client.event;

import journeymap.api.v2.client.fullscreen.CustomToolBarBuilder;
import journeymap.api.v2.client.fullscreen.ThemeButtonDisplay;
import journeymap.api.v2.common.event.impl.CommonEvent;

/**
 * Fired while the fullscreen map builds its controls, so plugins can add their own.
 */
public abstract class FullscreenDisplayEvent extends CommonEvent {
    protected FullscreenDisplayEvent() {
        // Passes false, the value the waypoint events use when the change cannot be cancelled.
        super(false);
    }

    /**
     * Lets plugins add buttons to the fullscreen map.
     */
    public static class AddonButtonDisplayEvent extends FullscreenDisplayEvent {
        private final ThemeButtonDisplay themeButtonDisplay;

        /**
         * Plugins add their buttons to this display while handling the event.
         */
        public AddonButtonDisplayEvent(ThemeButtonDisplay themeButtonDisplay) {
            this.themeButtonDisplay = themeButtonDisplay;
        }

        public ThemeButtonDisplay getThemeButtonDisplay() {
            return themeButtonDisplay;
        }
    }

    /**
     * Lets plugins add toolbars to the fullscreen map.
     */
    public static class CustomToolbarEvent extends FullscreenDisplayEvent {
        private final CustomToolBarBuilder customToolBarBuilder;

        /**
         * Plugins build their toolbars with this builder while handling the event.
         */
        public CustomToolbarEvent(CustomToolBarBuilder customToolBarBuilder) {
            this.customToolBarBuilder = customToolBarBuilder;
        }

        public CustomToolBarBuilder getCustomToolBarBuilder() {
            return customToolBarBuilder;
        }
    }
}
