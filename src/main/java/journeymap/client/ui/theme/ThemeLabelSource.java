package journeymap.client.ui.theme;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.util.IChatComponent;

/**
 * A source of a label shown in the maps' info slots, registered by a mod under a key. The label is
 * asked for again only once the refresh delay has passed since it was last asked for.
 */
public class ThemeLabelSource {
    /**
     * Every source registered, by "modId:key".
     */
    public static final Map<String, ThemeLabelSource> values = new ConcurrentHashMap<>();

    private final String modId;
    private final String key;
    private final long refreshDelayMillis;
    private final long granularityMillis;
    private final Supplier<IChatComponent> supplier;
    /**
     * Null until the first ask; a supplier that returns null is asked on every call.
     */
    private IChatComponent lastLabel;
    private long lastRefresh;

    private ThemeLabelSource(String modId, String key, long refreshDelayMillis, long granularityMillis, Supplier<IChatComponent> supplier) {
        this.modId = modId;
        this.key = key;
        this.refreshDelayMillis = refreshDelayMillis;
        this.granularityMillis = granularityMillis;
        this.supplier = supplier;
    }

    /**
     * Registers a source, replacing any under the same mod and key.
     *
     * @param refreshDelayMillis how long a label is kept before it is asked for again
     * @param granularityMillis  the clock's step: times are rounded down to it
     */
    public static ThemeLabelSource create(String modId, String key, long refreshDelayMillis, long granularityMillis, Supplier<IChatComponent> supplier) {
        ThemeLabelSource source = new ThemeLabelSource(modId, key, refreshDelayMillis, granularityMillis, supplier);
        // This key also orders the info slots under the minimap.
        values.put(modId + ":" + key, source);
        return source;
    }

    /**
     * The label: asked of the supplier on first use and again once the refresh delay has passed
     * since it was last asked for (on the clock rounded down to the granularity).
     */
    public synchronized IChatComponent getLabel() {
        // With granularity 1000 and delay 5000, a call at 12345 counts as 12000, and the label is
        // asked for again at 17000 or later.
        long now = System.currentTimeMillis() / granularityMillis * granularityMillis;
        if (lastLabel == null || now - lastRefresh >= refreshDelayMillis) {
            lastLabel = supplier.get();
            lastRefresh = now;
        }
        return lastLabel;
    }
}
