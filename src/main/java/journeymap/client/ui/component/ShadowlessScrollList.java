package journeymap.client.ui.component;

/**
 * Marker interface for scroll lists that suppress the default list shadows.
 */
public interface ShadowlessScrollList {
}
