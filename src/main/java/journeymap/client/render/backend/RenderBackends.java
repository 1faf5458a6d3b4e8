package journeymap.client.render.backend;

import journeymap.client.render.backend.mc17.Mc17RenderBackend;

/**
 * Holds the render backend for this Minecraft version.
 */
public final class RenderBackends {

    /**
     * Created once when the class loads; get always returns this instance.
     */
    private static final RenderBackend BACKEND = new Mc17RenderBackend();

    private RenderBackends() {
    }

    public static RenderBackend get() {
        return BACKEND;
    }
}
