/*
 * Drop-down that switches the color palette mode between blocks and biomes. The chosen item's id
 * is stored in the static currentPalette, which the package shares. Construction adds the two
 * items and selects the first one, blocks.
 */
package journeymap.client.ui.colorpalette;

import com.google.common.collect.Lists;

import java.util.List;

import journeymap.client.Constants;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.dropdown.DropDownButton;
import journeymap.client.ui.component.dropdown.DropDownItem;

import net.minecraft.util.ChatComponentText;

public class ModeDropDownButton extends DropDownButton {

    /**
     * Static, so every instance shares one value; its default matches the first item.
     */
    static String currentPalette = "blocks";

    public ModeDropDownButton(Button.OnPress onPress) {
        super("", onPress);
        this.setItems(createListItems());
        this.setSelected(items.get(0));
    }

    private List<DropDownItem> createListItems() {
        List<DropDownItem> list = Lists.newArrayList();
        list.add(new DropDownItem(this, "blocks", Constants.getString("jm.colorpalette.mode_blocks"), ""));
        list.add(new DropDownItem(this, "biomes", Constants.getString("jm.colorpalette.mode_biomes"), ""));
        return list;
    }

    @Override
    public void setSelected(DropDownItem selectedButton) {
        // The item id is stored as a String, and the button text then shows the label of the
        // selected item.
        currentPalette = (String) selectedButton.getId();
        super.setSelected(selectedButton);
        this.setMessage(new ChatComponentText(selected.getLabel()));
    }
}
