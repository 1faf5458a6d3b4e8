/*
 * Builds a text radio list from an EnumField: the options are the field's valid values, the
 * starting selection is its current value, and each button is labelled by translating the
 * constant's key.
 */
package journeymap.client.ui.component.widgets;

import journeymap.api.v2.common.option.KeyedEnum;
import journeymap.client.ui.component.buttons.RadioButton;
import journeymap.common.properties.config.EnumField;

import net.minecraft.util.ChatComponentTranslation;

/**
 * Radio list widget specifically for {@link journeymap.common.properties.config.EnumField}'s
 *
 * @param <T> the enum type of the field
 */
public class PropertiesRadioButtonListWidget<T extends Enum<?>> extends RadioButtonListWidget<T> {

    public PropertiesRadioButtonListWidget(String titleKey, EnumField<T> field, OnChange<T> onChange) {
        super(titleKey, field.getValidValues(), field.get(), onChange);
    }

    @Override
    protected RadioButton createRadioButton(T value) {
        // Each enum constant must implement KeyedEnum, or this cast throws when the grid is built.
        final KeyedEnum keyedEnum = (KeyedEnum) value;
        return new RadioButton.TextRadioButton(8, 8, new ChatComponentTranslation(keyedEnum.getKey()), value == this.enabledValue, this::onPress);
    }
}
