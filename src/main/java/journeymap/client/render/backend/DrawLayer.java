package journeymap.client.render.backend;

/**
 * Marker for a draw pass made by {@link DrawLayers}; only the backend that made it can open it.
 */
public interface DrawLayer {
}
