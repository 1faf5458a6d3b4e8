package journeymap.client.ui.option;

import journeymap.common.properties.catagory.Category;

import net.minecraft.client.gui.GuiScreen;

/**
 * The options manager as UIManager opens it. The key bindings find a screen's bindings by its
 * exact class, and the options key's binding names this class: so it is what opens, and the
 * options key closes it again.
 */
public class OptionScreen extends ClientOptionsManager {

    /**
     * Adds nothing: only the class itself matters, as the key bindings look up bindings by it.
     */
    public OptionScreen(GuiScreen returnDisplay, Category... categories) {
        super(returnDisplay, categories);
    }
}
