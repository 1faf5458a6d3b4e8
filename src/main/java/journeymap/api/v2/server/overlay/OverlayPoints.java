package journeymap.api.v2.server.overlay;

import java.util.List;

/**
 * One ring of a server polygon: block positions packed as by {@code BlockPos.asLong()}.
 */
public record OverlayPoints(List<Long> points) {
}
