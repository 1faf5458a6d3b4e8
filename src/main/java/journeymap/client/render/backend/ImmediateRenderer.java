package journeymap.client.render.backend;

/**
 * Quads drawn straight away, outside any draw layer: begin, add vertices, then draw.
 */
public interface ImmediateRenderer {

    /**
     * Start with the colour or texture variant, add vertices, then call the matching draw.
     */
    ImmediateRenderer beginQuadsColor();

    ImmediateRenderer beginQuadsTex();

    ImmediateRenderer pos(RenderPose pose, double x, double y, double z);

    ImmediateRenderer color(float red, float green, float blue, float alpha);

    ImmediateRenderer uv(float u, float v);

    ImmediateRenderer endVertex();

    void drawColor();

    void drawTex();
}
