package journeymap.common.properties.config;

/**
 * A named text setting with its default.
 */
public class StringField extends ConfigField<String> {
    /**
     * Text is stored without the range check that IntegerField applies.
     */
    public StringField(String key, String defaultValue) {
        super(key, defaultValue);
    }
}
