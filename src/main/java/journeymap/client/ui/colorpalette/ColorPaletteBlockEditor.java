/*
 * Shows a popup titled with the block id, with a row for each state (its name and a colour picker)
 * in the order of the given map, followed by save and cancel buttons. Picks change private copies
 * of the state colours, which reach the palette screen only through a save button, after the popup
 * closes.
 */
package journeymap.client.ui.colorpalette;

import java.util.LinkedHashMap;
import java.util.Map;

import journeymap.client.cartography.color.BlockStateColor;
import journeymap.client.cartography.color.ColorPalette;
import journeymap.client.cartography.color.RGB;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.colorpicker.ColorPickerButton;
import journeymap.client.ui.component.screens.AbstractPopupScreen;
import journeymap.client.ui.component.widgets.StringWidget;

import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;

/**
 * Edits a block's state colours: a colour button a state. Save to global or Save to world (as
 * allowed) writes them into that palette of the palette screen; Cancel drops them.
 */
public class ColorPaletteBlockEditor extends AbstractPopupScreen {
    private final String blockId;
    /**
     * Working copies keyed by state name; LinkedHashMap keeps the caller's order, which fixes the
     * order of the rows.
     */
    private final Map<String, BlockStateColor> states = new LinkedHashMap<>();
    private final boolean saveToGlobal;
    private final boolean saveToWorld;
    private final ColorPaletteScreen screen;

    public ColorPaletteBlockEditor(String blockId, Map<String, BlockStateColor> states, boolean saveToGlobal, boolean saveToWorld, ColorPaletteScreen screen) {
        super(new ChatComponentText(blockId));
        this.blockId = blockId;
        // Each colour is wrapped in a new BlockStateColor, so setting its color field during
        // editing leaves the caller's objects untouched until a save.
        states.forEach((state, color) -> this.states.put(state, new BlockStateColor(color.color)));
        this.saveToGlobal = saveToGlobal;
        this.saveToWorld = saveToWorld;
        this.screen = screen;
    }

    @Override
    public void func_73866_w_() {
        clearRenderables();
        layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        layout.addChild(new StringWidget(getTitle(), fontRenderer));
        for (Map.Entry<String, BlockStateColor> entry : states.entrySet()) {
            LinearLayout row = LinearLayout.horizontal(6);
            // The fixed label width of 80 lines up the pickers across rows.
            row.addChild(new StringWidget(new ChatComponentText(entry.getKey()), 80, fontRenderer).alignLeft(), LayoutSettings.defaults().alignVerticallyMiddle());
            // Each row's lambdas capture its own map entry; the colour is read when the picker
            // asks and written back into that entry's copy on an accepted pick.
            row.addChild(new ColorPickerButton(20, 20, () -> RGB.hexToInt(entry.getValue().color), response -> {
                if (!response.canceled()) {
                    entry.getValue().color = RGB.toHexString(response.color());
                }
            }));
            layout.addChild(row);
        }
        LinearLayout buttons = LinearLayout.horizontal(4);
        if (saveToGlobal) {
            buttons.addChild(new Button(0, 20, new ChatComponentTranslation("jm.colorpalette.save_global"), b -> save(ColorPalette.Type.Global)));
        }
        if (saveToWorld) {
            buttons.addChild(new Button(0, 20, new ChatComponentTranslation("jm.colorpalette.save_world"), b -> save(ColorPalette.Type.World)));
        }
        buttons.addChild(new Button(0, 20, new ChatComponentTranslation("jm.common.cancel"), b -> popLayer()));
        layout.addChild(buttons);
        layout.visitWidgets(this::addRenderable);
        repositionElements();
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    /**
     * Passes the whole map of copies, edited or not, with the chosen palette type; Cancel just
     * pops the layer and the copies are dropped.
     */
    private void save(ColorPalette.Type type) {
        popLayer();
        screen.saveBlockColors(blockId, states, type);
    }
}
