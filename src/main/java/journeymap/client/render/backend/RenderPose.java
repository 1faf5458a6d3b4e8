package journeymap.client.render.backend;

/**
 * Marker for the transform vertices are placed with; a backend may keep the real pose elsewhere.
 */
public interface RenderPose {
}
