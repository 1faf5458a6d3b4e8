package journeymap.client.ui.option;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import journeymap.api.v2.common.option.KeyedEnum;
import journeymap.client.Constants;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.TextBox;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.FieldButton;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.common.properties.catagory.Category;
import journeymap.common.properties.config.BooleanField;
import journeymap.common.properties.config.ConfigField;
import journeymap.common.properties.config.EnumField;
import journeymap.common.properties.config.IntegerField;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.ChatComponentText;

import org.lwjgl.input.Keyboard;

/**
 * One row of the options manager: a category's heading, or an option's label (lang key
 * {@code jm.config.<field name>}) with the control that changes it. A boolean has a button
 * showing On or Off and an enum one showing its value, each press flipping it or taking the next
 * value; a whole number has a number box, whose number is entered with Enter or by leaving the
 * box (a box left empty goes back to the value). Every change is saved at once.
 */
public class OptionSlot extends Slot<LayoutElement> {
    private static final int CONTROL_WIDTH = 80;
    private static final int CONTROL_HEIGHT = 16;

    private final FontRenderer fontRenderer = Minecraft.func_71410_x().field_71466_p;
    private final String label;
    /** The option, or null for a heading. */
    private final ConfigField<?> field;
    /** The control: a button for a boolean or an enum, a number box for a whole number. */
    private final LayoutElement control;

    /** A category's heading. */
    public OptionSlot(Category category) {
        this.label = Constants.getString(category.getLabel());
        this.field = null;
        this.control = null;
    }

    public OptionSlot(ConfigField<?> field) {
        this.label = Constants.getString("jm.config." + field.getKey());
        this.field = field;
        if (field instanceof IntegerField) {
            // A number box holding the current value.
            this.control = new TextBox(field.get(), fontRenderer, CONTROL_WIDTH, CONTROL_HEIGHT, true, true);
        } else {
            // The press changes the value, then the button shows the new one.
            this.control = new FieldButton(field, CONTROL_WIDTH, CONTROL_HEIGHT, valueLabel(field.get()), button -> {
                change();
                ((Button) button).setMessage(new ChatComponentText(valueLabel(field.get())));
            });
        }
    }

    /**
     * On or Off for a boolean, the lang key's text for a KeyedEnum, otherwise the value as text.
     */
    private static String valueLabel(Object value) {
        if (value instanceof Boolean) {
            return Constants.getString((Boolean) value ? "jm.common.on" : "jm.common.off");
        }
        return value instanceof KeyedEnum ? Constants.getString(((KeyedEnum) value).getKey()) : String.valueOf(value);
    }

    /** A press: a boolean flips, an enum takes its next value (after the last, the first). */
    private void change() {
        if (field instanceof BooleanField) {
            BooleanField booleanField = (BooleanField) field;
            booleanField.set(!booleanField.get()).save();
        } else {
            next((EnumField<?>) field);
        }
    }

    private static <E extends Enum<?>> void next(EnumField<E> field) {
        List<E> values = field.getValidValues();
        // With 3 values, index 2 goes to 0. A value not among the valid ones (index -1) goes to
        // the first.
        field.set(values.get((values.indexOf(field.get()) + 1) % values.size())).save();
    }

    /**
     * Enters the number box's number, if it holds one other than the value (the field keeps it
     * in its range), and shows the value again.
     */
    private void enterNumber(TextBox box) {
        IntegerField integerField = (IntegerField) field;
        try {
            int number = Integer.parseInt(box.func_146179_b());
            // Saved only when it differs from the value.
            if (number != integerField.get()) {
                integerField.set(number).save();
            }
        } catch (NumberFormatException e) {
            // Empty, or too long a number: the value stays.
        }
        // Shows the value as kept, so text that was no number, or a number the field kept in its
        // range, is replaced by it.
        box.func_146180_a(String.valueOf(integerField.get()));
    }

    /** The number box, when it is being edited, stops being edited and enters its number. */
    void leave() {
        // Only a box being edited is entered; a box already left was entered then.
        if (control instanceof TextBox box && box.func_146206_l()) {
            box.func_146195_b(false);
            enterNumber(box);
        }
    }

    /**
     * A key for the number box being edited: Enter enters the number, others are typed. Returns
     * whether the key was taken.
     */
    boolean keyTyped(char typedChar, int keyCode) {
        // Escape is refused so the screen still closes, and a box not being edited takes no key.
        if (!(control instanceof TextBox box) || !box.func_146206_l() || keyCode == Keyboard.KEY_ESCAPE) {
            return false;
        }
        if (keyCode == Keyboard.KEY_RETURN) {
            leave();
            return true;
        }
        return box.func_146201_a(typedChar, keyCode);
    }

    /** A press on the button presses it; a click on the number box starts editing it. */
    @Override
    public boolean func_148278_a(int slotIndex, int mouseX, int mouseY, int mouseEvent, int relativeX, int relativeY) {
        if (control instanceof Button button) {
            if (mouseEvent == 0 && button.func_146116_c(Minecraft.func_71410_x(), mouseX, mouseY)) {
                button.onPress();
                return true;
            }
        } else if (control instanceof TextBox box) {
            box.func_146192_a(mouseX, mouseY, mouseEvent);
            // A click outside the box ends its editing and enters the number.
            if (!box.func_146206_l()) {
                enterNumber(box);
            }
            // True only while the box is being edited after the click.
            return box.func_146206_l();
        }
        return false;
    }

    /**
     * A heading is centred in gold; an option's label goes left, its control right.
     */
    @Override
    public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        // Text is 8 high: a row 22 high puts it 7 down, and the control, 16 high, 3 down.
        int textY = y + (itemHeight - 8) / 2;
        if (control == null) {
            fontRenderer.func_78261_a(label, x + (rowWidth - fontRenderer.func_78256_a(label)) / 2, textY, 0xFFAA00);
            return;
        }
        fontRenderer.func_78261_a(label, x + 4, textY, 0xFFFFFF);
        // Right aligned, 4 in from the row's edge.
        control.setPosX(x + rowWidth - CONTROL_WIDTH - 4);
        control.setPosY(y + (itemHeight - CONTROL_HEIGHT) / 2);
        control.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public Collection<SlotMetadata<LayoutElement>> getMetadata() {
        // A heading has nothing to show.
        return control == null ? Collections.emptyList() : Collections.singletonList(getCurrentTooltip());
    }

    @Override
    public List<? extends Slot<LayoutElement>> getChildSlots(int listWidth, int columnWidth) {
        return Collections.emptyList();
    }

    @Override
    public SlotMetadata<LayoutElement> getLastPressed() {
        return null;
    }

    /** An option's label and its default; none for a heading. */
    @Override
    public SlotMetadata<LayoutElement> getCurrentTooltip() {
        if (control == null) {
            return null;
        }
        // No tooltip line: the hover shows the label and the default only.
        return new SlotMetadata<>(control, label, null, Constants.getString("jm.config.default", valueLabel(field.getDefaultValue())),
                field.getDefaultValue(), false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (control instanceof Button button) {
            button.setEnabled(enabled);
        } else if (control instanceof TextBox box) {
            box.func_146184_c(enabled);
        }
    }

    @Override
    public boolean contains(SlotMetadata<LayoutElement> slotMetadata) {
        return false;
    }
}
