package journeymap.common.properties.config;

import java.util.Arrays;
import java.util.List;

/**
 * A named setting holding one constant of an enum, with its default.
 */
public class EnumField<E extends Enum<?>> extends ConfigField<E> {
    public EnumField(String key, E defaultValue) {
        super(key, defaultValue);
    }

    /** Every constant of the enum, in declaration order. */
    public List<E> getValidValues() {
        @SuppressWarnings("unchecked")
        E[] constants = (E[]) defaultValue.getDeclaringClass().getEnumConstants();
        return Arrays.asList(constants);
    }
}
