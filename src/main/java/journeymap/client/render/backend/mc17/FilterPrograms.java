/*
 * Lazily loads one shader program per filter style, pairing a shared vertex shader with that
 * style's fragment shader. It then keeps the result, including a failure stored as null, for the
 * life of the class.
 */
package journeymap.client.render.backend.mc17;

import java.util.HashMap;
import java.util.Map;

import journeymap.common.Journeymap;

final class FilterPrograms {
    private static final Map<String, JmGlProgram> byStyle = new HashMap<String, JmGlProgram>();

    private FilterPrograms() {
    }

    static JmGlProgram get(String filterStyle) {
        // containsKey is used rather than a null check, because a failed load stores null and must
        // not be retried on every call; the error is logged once per style.
        if (!byStyle.containsKey(filterStyle)) {
            JmGlProgram program = null;
            try {
                program = JmGlProgram.load("jm_position_tex_color", filterStyle);
            } catch (Throwable t) {
                Journeymap.getLogger().error("Map filter '" + filterStyle + "' disabled, program failed to load: " + t);
            }
            byStyle.put(filterStyle, program);
        }
        return byStyle.get(filterStyle);
    }
}
