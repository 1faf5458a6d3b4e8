/*
 * Shows a popup with the biome id as title, then one labelled colour-picker row for each of the
 * four biome colours, then save and cancel buttons. Picker results are kept in this editor's own
 * string fields. Only a save button passes them on, after closing the popup, to the palette
 * screen, tagged with the chosen palette type.
 */
package journeymap.client.ui.colorpalette;

import java.util.function.Consumer;
import java.util.function.Supplier;

import journeymap.client.cartography.color.BiomeColor;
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
 * Edits a biome's grass, fog, foliage and water colours. Save to global or Save to world (as
 * allowed) writes them into that palette of the palette screen; Cancel drops them.
 */
public class ColorPaletteBiomeEditor extends AbstractPopupScreen {
    private final String biomeId;
    /**
     * Hex colour strings, converted to ints for the picker and back after each accepted pick; they
     * start as the biome's current values.
     */
    private String grass;
    private String fog;
    private String foliage;
    private String water;
    private final boolean saveToGlobal;
    private final boolean saveToWorld;
    private final ColorPaletteScreen screen;

    /**
     * Copies the four strings rather than keeping biomeColor, so reassigning the fields during
     * editing never changes the BiomeColor passed in.
     */
    public ColorPaletteBiomeEditor(String biomeId, BiomeColor biomeColor, boolean saveToGlobal, boolean saveToWorld, ColorPaletteScreen screen) {
        super(new ChatComponentText(biomeId));
        this.biomeId = biomeId;
        this.grass = biomeColor.grassColor;
        this.fog = biomeColor.fogColor;
        this.foliage = biomeColor.foliageColor;
        this.water = biomeColor.waterColor;
        this.saveToGlobal = saveToGlobal;
        this.saveToWorld = saveToWorld;
        this.screen = screen;
    }

    @Override
    public void func_73866_w_() {
        // Drops renderables from an earlier build before the layout's widgets are registered again
        // below.
        clearRenderables();
        layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        layout.addChild(new StringWidget(getTitle(), fontRenderer));
        layout.addChild(row("jm.colorpalette.grass", () -> grass, c -> grass = c));
        layout.addChild(row("jm.colorpalette.fog", () -> fog, c -> fog = c));
        layout.addChild(row("jm.colorpalette.foliage", () -> foliage, c -> foliage = c));
        layout.addChild(row("jm.colorpalette.water", () -> water, c -> water = c));
        LinearLayout buttons = LinearLayout.horizontal(4);
        // With both flags false only Cancel is offered, so edits cannot be saved.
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

    /**
     * The getter is called each time the picker asks for a colour, so it shows the latest accepted
     * pick; a canceled pick leaves the field as it was.
     */
    private LinearLayout row(String labelKey, Supplier<String> color, Consumer<String> setColor) {
        LinearLayout row = LinearLayout.horizontal(6);
        row.addChild(new StringWidget(new ChatComponentTranslation(labelKey), 80, fontRenderer).alignLeft(), LayoutSettings.defaults().alignVerticallyMiddle());
        row.addChild(new ColorPickerButton(20, 20, () -> RGB.hexToInt(color.get()), response -> {
            if (!response.canceled()) {
                setColor.accept(RGB.toHexString(response.color()));
            }
        }));
        return row;
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    /**
     * The popup is popped first; the fields stay set, so the values handed over are the edited
     * ones.
     */
    private void save(ColorPalette.Type type) {
        popLayer();
        screen.saveBiomeColor(biomeId, grass, fog, foliage, water, type);
    }
}
