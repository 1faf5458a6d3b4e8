package journeymap.client.waypoint;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;

/**
 * Reads a waypoint from its chat text, as shared through {@code /jmc wpshare}: comma-separated
 * {@code key:value} pairs, optionally in square brackets, e.g.
 * {@code [name:"Home", x:10, y:64, z:-3, dim:0]}. x and z are required; y defaults to 64, dim to
 * the overworld (0), and the name to the coordinates. Keys are case-insensitive; a name may be
 * quoted to hold commas.
 */
public final class WaypointParser {
    /**
     * A key of word characters. Its value is either a quoted string, which may hold commas, or
     * everything up to the next comma or "]". In name:"A, B", x:1 the pairs are name → "A, B" and
     * x → 1.
     */
    private static final Pattern PAIR = Pattern.compile("(\\w+)\\s*:\\s*(\"[^\"]*\"|[^,\\]]*)");

    private WaypointParser() {
    }

    /**
     * The waypoint the text describes, or null when it lacks x or z or a number does not parse.
     */
    public static Waypoint parse(String text) {
        Map<String, String> values = new HashMap<>();
        Matcher matcher = PAIR.matcher(text);
        while (matcher.find()) {
            String value = matcher.group(2).trim();
            // At least two characters, so a lone quote is not stripped to nothing.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // When a key appears twice, the later value wins.
            values.put(matcher.group(1).toLowerCase(), value);
        }
        if (!values.containsKey("x") || !values.containsKey("z")) {
            return null;
        }
        try {
            int x = Integer.parseInt(values.get("x"));
            int y = values.containsKey("y") ? Integer.parseInt(values.get("y")) : 64;
            int z = Integer.parseInt(values.get("z"));
            // dim must be a number; a non-numeric dim makes the whole parse return null.
            int dim = values.containsKey("dim") ? Integer.parseInt(values.get("dim")) : 0;
            String name = values.get("name");
            if (name == null || name.isEmpty()) {
                // x 10 and z -3 with no name give "10, -3".
                name = x + ", " + z;
            }
            return WaypointFactory.createWaypoint("journeymap", new BlockPos(x, y, z), name, dim, true);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
