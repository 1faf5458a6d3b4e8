package journeymap.client.ui.option;

import journeymap.common.properties.catagory.Category;

import net.minecraft.client.gui.GuiScreen;

/**
 * The client's options manager: the {@link OptionScreen} of the client's options, as opened from
 * the mod's screens; screens it opens can tell they were opened from it (the about screen's
 * Options button then just returns to it).
 */
public class ClientOptionsManager extends OptionScreen {

    public ClientOptionsManager(GuiScreen returnDisplay, Category... categories) {
        super(returnDisplay, categories);
    }
}
