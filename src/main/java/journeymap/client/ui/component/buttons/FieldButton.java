package journeymap.client.ui.component.buttons;

import journeymap.common.properties.config.ConfigField;

import net.minecraft.util.ChatComponentText;

/**
 * A button that edits a config field; a press runs its OnPress.
 */
public class FieldButton extends Button {
    protected final ConfigField<?> field;

    /**
     * A button as wide as its label, whose press does nothing beyond what a subclass adds.
     */
    public FieldButton(ConfigField<?> field, String displayText) {
        this(field, displayText, b -> {
        });
    }

    public FieldButton(ConfigField<?> field, String displayText, OnPress onPress) {
        // Width fitted to the label plus WIDTH_PAD, and height 20.
        super(displayText, onPress);
        this.field = field;
    }

    public FieldButton(ConfigField<?> field, int width, int height, String displayText, OnPress onPress) {
        // A width or height of 0 falls back to the label-fitted width or 20.
        super(width, height, new ChatComponentText(displayText), onPress);
        this.field = field;
    }
}
