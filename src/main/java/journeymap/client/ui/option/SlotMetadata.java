package journeymap.client.ui.option;

import java.util.ArrayList;
import java.util.List;

/**
 * What a list slot shows about one option: its button, name, tooltip and default value.
 *
 * @param <T> the type of the option's button
 */
public class SlotMetadata<T> {
    protected final T button;
    protected final String name;
    protected final String tooltip;
    protected final String defaultTip;
    protected final Object defaultValue;
    protected final boolean advanced;

    public SlotMetadata(T button, String name, String tooltip, String defaultTip, Object defaultValue, boolean advanced) {
        this.button = button;
        this.name = name;
        this.tooltip = tooltip;
        this.defaultTip = defaultTip;
        this.defaultValue = defaultValue;
        this.advanced = advanced;
    }

    /**
     * The lines shown while the slot is hovered: the name, the tooltip and the default, each
     * where present; null when there are none.
     */
    public String[] getTooltip() {
        List<String> lines = new ArrayList<>();
        if (name != null) {
            lines.add(name);
        }
        if (tooltip != null) {
            lines.add(tooltip);
        }
        if (defaultTip != null) {
            lines.add(defaultTip);
        }
        // With none of the three present this is null, not an empty array; a label and a default
        // give two lines.
        return lines.isEmpty() ? null : lines.toArray(new String[0]);
    }
}
