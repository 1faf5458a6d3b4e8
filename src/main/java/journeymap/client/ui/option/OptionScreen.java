package journeymap.client.ui.option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.properties.ClientPropertiesBase;
import journeymap.common.properties.catagory.Category;
import journeymap.common.properties.config.BooleanField;
import journeymap.common.properties.config.ConfigField;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

/**
 * The options manager: the client's on/off options, one button each, limited to the given
 * categories when any are given. A press flips the option and saves it; Close (or Escape) returns
 * to the screen it was opened from.
 */
public class OptionScreen extends GuiScreen {
    private final GuiScreen returnDisplay;
    private final List<Category> categories;
    /** The options shown, in button order after the Close button. */
    private final List<BooleanField> fields = new ArrayList<>();

    public OptionScreen(GuiScreen returnDisplay, Category... categories) {
        this.returnDisplay = returnDisplay;
        this.categories = Arrays.asList(categories);
    }

    @Override
    public void func_73866_w_() {
        fields.clear();
        JourneymapClient jm = JourneymapClient.getInstance();
        for (ClientPropertiesBase properties : new ClientPropertiesBase[]{jm.getCoreProperties(), jm.getFullMapProperties(),
                jm.getMiniMapProperties(1), jm.getMiniMapProperties(2), jm.getWaypointProperties()}) {
            for (ConfigField<?> field : properties.getConfigFields().values()) {
                if (field instanceof BooleanField && (categories.isEmpty() || categories.contains(field.getCategory()))) {
                    fields.add((BooleanField) field);
                }
            }
        }
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 - 50, field_146295_m - 24, 100, 20, Constants.getString("jm.common.close")));
        for (int i = 0; i < fields.size(); i++) {
            field_146292_n.add(new GuiButton(i + 1, field_146294_l / 2 - 100, 24 + i * 22, 200, 20, label(fields.get(i))));
        }
    }

    private String label(BooleanField field) {
        return field.getKey() + ": " + (field.get() ? "On" : "Off");
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 0) {
            closeAndReturn();
            return;
        }
        BooleanField field = fields.get(button.field_146127_k - 1);
        field.set(!field.get()).save();
        button.field_146126_j = label(field);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == 1) {
            closeAndReturn();
        }
    }

    /** Goes back to the screen this was opened from (none: the game). */
    public void closeAndReturn() {
        field_146297_k.func_147108_a(returnDisplay);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        field_146289_q.func_78261_a(Constants.getString("jm.common.options"), field_146294_l / 2 - 100, 8, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
