/*
 * Holds the static listener lists for the two events fired while the fullscreen map builds its
 * controls. One hands plugins a ThemeButtonDisplay for adding buttons, the other a
 * CustomToolBarBuilder for building toolbars.
 */
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.common.event.impl.EventListeners;

/**
 * Subscriptions to the events fired while the fullscreen map builds its controls.
 */
public final class FullscreenEventRegistry {
    public static final EventListeners<FullscreenDisplayEvent.AddonButtonDisplayEvent> ADDON_BUTTON_DISPLAY_EVENT = new EventListeners<>(FullscreenDisplayEvent.AddonButtonDisplayEvent.class);
    public static final EventListeners<FullscreenDisplayEvent.CustomToolbarEvent> CUSTOM_TOOLBAR_EVENT = new EventListeners<>(FullscreenDisplayEvent.CustomToolbarEvent.class);

    private FullscreenEventRegistry() {
    }
}
