package journeymap.common.properties.config;

/**
 * A named boolean setting with its default.
 */
public class BooleanField {
    private final String key;
    private Boolean value;

    public BooleanField(String key, boolean defaultValue) {
        this.key = key;
        this.value = defaultValue;
    }

    public Boolean get() {
        return value;
    }

    public void set(Boolean value) {
        this.value = value;
    }
}
