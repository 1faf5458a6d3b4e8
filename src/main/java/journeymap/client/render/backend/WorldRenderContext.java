package journeymap.client.render.backend;

/**
 * World-space drawing during the world pass (beams, in-world labels).
 */
public interface WorldRenderContext {

    void pushPose();

    void popPose();

    void translate(double x, double y, double z);

    void rotateZDegrees(float degrees);

    void rotateYDegrees(float degrees);

    RenderPose currentPose();

    /**
     * Same one-open-layer use as RenderContext; flushLayers draws what was added.
     */
    LayerSink layer(DrawLayer layer);

    void flushLayers();
}
