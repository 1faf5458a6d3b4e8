package journeymap.common.properties.config;

/**
 * A named boolean setting with its default.
 */
public class BooleanField extends ConfigField<Boolean> {
    public BooleanField(String key, boolean defaultValue) {
        // The default is boxed here, so it is never null.
        super(key, defaultValue);
    }
}
