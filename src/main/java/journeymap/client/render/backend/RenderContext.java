package journeymap.client.render.backend;

/**
 * Screen-space drawing: a pose stack, draw layers and text. At most one layer is open at a time;
 * opening another, drawing text or flushLayers ends it.
 */
public interface RenderContext {

    void pushPose();

    void popPose();

    void translate(double x, double y, double z);

    void scale(float x, float y, float z);

    void rotateZDegrees(float degrees);

    RenderPose currentPose();

    /**
     * Opening a layer ends the one before it, so add vertices only to the sink just returned.
     */
    LayerSink layer(DrawLayer layer);

    /**
     * Draws and closes the open layer, if any.
     */
    void flushLayers();

    /**
     * Ends any open layer, per the contract above.
     */
    void drawText(String text, float x, float y, int argb, boolean shadow);

    int textWidth(String text);

    int textLineHeight();

    void drawTextBatched(String text, float x, float y, int argb, boolean shadow);

    /**
     * Pair with restoreGuiProjection after drawing.
     */
    void setupOrthoProjection(double width, double height, float farPlane);

    void restoreGuiProjection();
}
