/*
 * Stateless singleton pose; the private constructor leaves INSTANCE as the only value, because
 * transforms live in the GL matrix stack.
 */
package journeymap.client.render.backend.mc17;

import journeymap.client.render.backend.RenderPose;

public final class Mc17RenderPose implements RenderPose
{
    public static final Mc17RenderPose INSTANCE = new Mc17RenderPose();

    private Mc17RenderPose()
    {
    }
}
