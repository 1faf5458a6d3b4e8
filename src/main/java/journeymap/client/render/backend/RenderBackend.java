package journeymap.client.render.backend;

/**
 * One graphics API's implementation of the mod's drawing.
 */
public interface RenderBackend {

    /**
     * What RenderWrapper routes its state switches through.
     */
    GlState gl();

    ImmediateRenderer immediate();

    DrawLayers layers();

    /**
     * A screen-space context; nativeGraphics is the version's GUI graphics object, null where
     * there is none.
     */
    RenderContext context(Object nativeGraphics);

    /**
     * A world-space context; on 1.7 nativePose is a Float holding the partial ticks.
     */
    WorldRenderContext worldContext(Object nativePose, Object nativeBuffers);

    /**
     * Projects a camera-relative point to window pixels, or null when it is behind the camera.
     */
    float[] projectToScreen(double shiftX, double shiftY, double shiftZ, float partialTicks);
}
