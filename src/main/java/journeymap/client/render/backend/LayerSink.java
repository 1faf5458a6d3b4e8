package journeymap.client.render.backend;

/**
 * Vertex builder for an open {@link DrawLayer}. Attribute calls chain; endVertex commits the
 * vertex.
 */
public interface LayerSink {

    /**
     * Attributes chain on one vertex. DrawPolygonStep fills with pos, color and uv, and strokes
     * with pos and color.
     */
    LayerSink pos(RenderPose pose, double x, double y, double z);

    LayerSink color(float red, float green, float blue, float alpha);

    LayerSink uv(float u, float v);

    LayerSink overlay();

    LayerSink light();

    LayerSink normalUp(RenderPose pose);

    void endVertex();
}
