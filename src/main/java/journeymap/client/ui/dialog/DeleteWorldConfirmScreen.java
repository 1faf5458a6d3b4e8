/*
 * Extends the vanilla yes/no confirmation with a checkbox placed just above its buttons, and the
 * screen acts as its own callback. When a yes/no answer is given, func_73878_a passes the result
 * and the checkbox state to the deleteMapData consumer, while clicks on the checkbox only toggle
 * it. getCheckBox builds the default checkbox, already ticked, for callers to pass in.
 */
package journeymap.client.ui.dialog;

import java.util.function.BiConsumer;

import journeymap.client.Constants;
import journeymap.client.ui.component.buttons.CheckBox;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiYesNo;
import net.minecraft.client.gui.GuiYesNoCallback;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class DeleteWorldConfirmScreen extends GuiYesNo implements GuiYesNoCallback {
    private static final int CHECKBOX_BUTTON_ID = 2;
    final BiConsumer<Boolean, Boolean> deleteMapData;
    private final CheckBox checkBox;

    public DeleteWorldConfirmScreen(BiConsumer<Boolean, Boolean> deleteMapData, IChatComponent title, IChatComponent message, IChatComponent yesButton, IChatComponent noButton, CheckBox checkBox) {
        super(null, title.func_150260_c(), message.func_150260_c(), yesButton.func_150260_c(), noButton.func_150260_c(), 0);
        // `this` cannot be passed to the super constructor, so null goes there and the screen
        // installs itself as the callback afterwards.
        this.field_146355_a = this;
        this.deleteMapData = deleteMapData;
        this.checkBox = checkBox;
    }

    /**
     * result is true for yes; the id argument is ignored.
     */
    public void func_73878_a(boolean result, int id) {
        this.deleteMapData.accept(result, this.checkBox.getToggled());
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();

        int width = this.field_146289_q.func_78256_a(this.checkBox.getMessage().func_150260_c());
        // Aligns with the first button's top edge, or falls back to a quarter of the height plus
        // 96 when there are no buttons, and the checkbox goes 20 pixels higher. For example,
        // height 240 with no buttons gives y 156, so the checkbox sits at 136.
        int y = this.field_146292_n.isEmpty() ? field_146295_m / 4 + 96 : ((GuiButton) this.field_146292_n.get(0)).field_146129_i;
        this.checkBox.setPosition(this.field_146294_l / 2 - width / 2, y - 20);
        this.checkBox.field_146127_k = CHECKBOX_BUTTON_ID;
        this.field_146292_n.add(this.checkBox);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Handled here and returned early so the checkbox is not treated as a yes/no button by the
        // superclass.
        if (button == checkBox) {
            checkBox.onPress();
            return;
        }
        super.func_146284_a(button);
    }

    /**
     * Starts ticked, with a red message and a tooltip.
     */
    public static CheckBox getCheckBox() {
        CheckBox checkbox = new CheckBox(new ChatComponentTranslation("jm.delete.data").func_150260_c(), true);
        checkbox.setMessage(new ChatComponentTranslation("jm.delete.data").func_150255_a(
                new ChatStyle().func_150238_a(EnumChatFormatting.RED)));
        checkbox.setTooltip(new String[]{Constants.getString("jm.delete.data.tooltip")});

        return checkbox;
    }
}
