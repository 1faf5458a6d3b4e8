package journeymap.api.v2.client.fullscreen;

/**
 * The popup menu the fullscreen map opens over an overlay, handed to the overlay's listener.
 */
public interface ModPopupMenu {
}
