package journeymap.common.properties.config;

/**
 * A named whole-number setting with its default and the range it is kept in.
 */
public class IntegerField extends ConfigField<Integer> {
    private final int minValue;
    private final int maxValue;

    public IntegerField(String key, int defaultValue, int minValue, int maxValue) {
        super(key, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /** Sets the value, brought into the field's range. */
    @Override
    public ConfigField<Integer> set(Integer value) {
        // Out-of-range values are pulled to the nearer bound: with range 1 to 10, 15 becomes 10
        // and -3 becomes 1.
        return super.set(Math.max(minValue, Math.min(maxValue, value)));
    }
}
