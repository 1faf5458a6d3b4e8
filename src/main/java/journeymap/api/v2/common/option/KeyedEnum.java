package journeymap.api.v2.common.option;

/**
 * An enum option whose constants carry a translation key for their label.
 */
public interface KeyedEnum {
    /**
     * A translation key, not display text; the label is looked up by it.
     */
    String getKey();
}
