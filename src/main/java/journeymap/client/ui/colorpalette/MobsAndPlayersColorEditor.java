/*
 * Screen for editing the map colors of the player's own arrow and of the dots and labels for
 * passive, hostile, pet, villager and player entities, with one row per color property. Init
 * builds a DotLabelColorItem row for each property, and each row starts with the property's
 * current color as both its working and its original value. The rows sit in a multi-select scroll
 * pane under a header of selection buttons. A color chosen in any row's picker goes to every
 * selected row, while Default and Undo change only their own row. Every change runs validate,
 * which enables Save only while some row differs from its original color; save writes just those
 * rows, calls clearMobColors, flags the fullscreen map for refresh and closes.
 */
package journeymap.client.ui.colorpalette;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.cartography.color.RGB;
import journeymap.client.properties.CoreProperties;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureAccess;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.UIManager;
import journeymap.client.ui.component.MultiSelectableScrollListPane;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.colorpicker.ColorPickerButton;
import journeymap.client.ui.component.popupscreenbutton.colorpicker.ColorPickerScreen;
import journeymap.client.ui.component.screens.JmUI;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.client.ui.option.SlotMetadata;
import journeymap.common.Journeymap;
import journeymap.common.log.LogFormatter;
import journeymap.common.properties.config.StringField;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;

/**
 * Displays a table for editing mobs and players color
 *
 */
public class MobsAndPlayersColorEditor extends JmUI {
    private final String labelSelectAll = Constants.getString("jm.colorpalette.select_all");
    private final String labelSelectSameColor = Constants.getString("jm.colorpalette.select_same_color");
    private final String labelSave = Constants.getString("jm.waypoint.save");
    private final IChatComponent labelClose = new ChatComponentTranslation("jm.common.close");
    LinearLayout buttonHeaderLayout;
    private Button buttonSave;
    private Button buttonSelectAll;
    private Button buttonSelectSameColor;
    /**
     * Pixel height of the selection-button header; init, repositionElements and render all
     * subtract it from the pane's height and add it to the pane's top, so these places must stay
     * in step.
     */
    int buttonHeaderHeight = 15;
    /**
     * Holds the rows; its selection decides which rows a picked color is applied to, and rows
     * reach it directly through their editor reference.
     */
    private MultiSelectableScrollListPane<DotLabelColorItem> dotLabelScrollPane;

    public MobsAndPlayersColorEditor(GuiScreen returnDisplay) {
        super(Constants.getString("jm.colorpalette.edit_title"), true, returnDisplay);
    }

    /**
     * Every call creates new rows that read their colors from the core properties again, so any
     * edits not yet saved are dropped when init runs again.
     */
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        LinearLayout content = new LinearLayout(0, 0, LinearLayout.Orientation.VERTICAL);
        contentLayout.addChild(content);

        buttonHeaderLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        content.addChild(buttonHeaderLayout, LayoutSettings.defaults()
            .alignHorizontallyCenter());

        // The spacer gives the header row its full height whatever the buttons measure.
        buttonHeaderLayout.addChild(SpacerElement.height(buttonHeaderHeight));

        CoreProperties coreProperties = JourneymapClient.getInstance().getCoreProperties();
        ResourceLocation dotTexture = TextureCache.MobDotArrow;

        ArrayList<DotLabelColorItem> dotLabelItemList = new ArrayList<>();

        // Only this row has a background texture; render draws it untinted under the tinted arrow.
        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.self_arrow", coreProperties.colorSelf, TextureCache.PlayerArrowBG, TextureCache.PlayerArrow, this));

        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.passive_dot", coreProperties.colorPassive, null, dotTexture, this));
        // Label rows pass a text key instead of textures, and render draws that sample text in the
        // row's color instead of an image.
        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.passive_label", coreProperties.colorPassiveLabel, "jm.colorpalette.example_label", this));

        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.hostile_dot", coreProperties.colorHostile, null, dotTexture, this));
        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.hostile_label", coreProperties.colorHostileLabel, "jm.colorpalette.example_label", this));

        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.pet_dot", coreProperties.colorPet, null, dotTexture, this));
        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.pet_label", coreProperties.colorPetLabel, "jm.colorpalette.example_label", this));

        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.villager_dot", coreProperties.colorVillager, null, dotTexture, this));
        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.villager_label", coreProperties.colorVillagerLabel, "jm.colorpalette.example_label", this));

        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.player_dot", coreProperties.colorPlayer, null, dotTexture, this));
        dotLabelItemList.add(new DotLabelColorItem(fontRenderer, "jm.colorpalette.player_label", coreProperties.colorPlayerLabel, "jm.colorpalette.example_label", this));

        // The pane spans the full width, from below the title header and the button header down to
        // the footer.
        dotLabelScrollPane = new MultiSelectableScrollListPane<>(field_146297_k, 0, HEADER_HEIGHT + buttonHeaderHeight, this.field_146294_l, this.field_146295_m - HEADER_HEIGHT - FOOTER_HEIGHT - buttonHeaderHeight, 30);
        // The pane is not a layout child and draws itself in render, so this spacer reserves the
        // same area in the layout.
        content.addChild(new SpacerElement(this.field_146294_l, this.field_146295_m - HEADER_HEIGHT - FOOTER_HEIGHT - buttonHeaderHeight));
        dotLabelScrollPane.setSlots(dotLabelItemList);

        buttonSelectAll = buttonHeaderLayout.addChild(new Button(labelSelectAll, b -> dotLabelScrollPane.selectAll()), LayoutSettings.defaults()
            .alignVerticallyMiddle());
        buttonSelectAll.setHeight(buttonHeaderHeight);
        buttonSelectAll.setTextOnly(getFontRenderer());
        buttonSelectAll.drawUnderline(true);
        // With the 11 rows built above this is enabled; it only guards against a list with fewer
        // than two rows.
        buttonSelectAll.setEnabled(dotLabelScrollPane.getRootSlots()
            .size() > 1);


        // Adds to the selection, keeping what is already selected, every row whose working color
        // equals the selected row's exactly as an int. Render enables this button only while
        // exactly one row is selected.
        buttonSelectSameColor = buttonHeaderLayout.addChild(new Button(labelSelectSameColor, b -> {
            DotLabelColorItem selected = dotLabelScrollPane.getSelected();
            if (selected != null) {
                for (DotLabelColorItem item : dotLabelScrollPane.getRootSlots()) {
                    if (item.color == selected.color) {
                        dotLabelScrollPane.setSelectedAndKeepCurrent(item);
                    }
                }
            }
        }), LayoutSettings.defaults()
            .alignVerticallyMiddle());
        buttonSelectSameColor.setHeight(buttonHeaderHeight);
        buttonSelectSameColor.setTextOnly(getFontRenderer());
        buttonSelectSameColor.drawUnderline(true);
        buttonSelectSameColor.setEnabled(dotLabelScrollPane.getRootSlots()
            .size() > 1);

        buttonSave = footerLayout.addChild(new Button(labelSave, b -> save()));
        buttonSave.setWidth(fontRenderer.func_78256_a(labelSave) + 10);

        footerLayout.addChild(
            new Button(fontRenderer.func_78256_a(labelClose.func_150254_d()) + 10, 20, labelClose, b -> closeAndReturn()));

        // Must run after buttonSave exists, because validate sets its enabled state; with no edits
        // yet, Save starts disabled.
        validate();
    }

    @Override
    protected void repositionElements() {
        if (this.dotLabelScrollPane != null) {
            // Keeps the pane's bounds matching the screen after a resize, using the same geometry
            // as init; the pane is skipped if it has not been created.
            this.dotLabelScrollPane.updateSize(this.field_146294_l, this.field_146295_m - HEADER_HEIGHT - FOOTER_HEIGHT - buttonHeaderHeight, 0, HEADER_HEIGHT + buttonHeaderHeight);
            // The list width is capped by panelWidth.
            this.dotLabelScrollPane.setListWidth(panelWidth());
        }
        super.repositionElements();
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        try {

            // Checked every frame because the selection changes through clicks that have no
            // callback here; enabled only for a single selected row among several.
            buttonSelectSameColor.setEnabled(dotLabelScrollPane.getRootSlots()
                .size() > 1 && dotLabelScrollPane.getSelectedCount() == 1);

            super.func_73863_a(mouseX, mouseY, partialTicks);
            // The pane is drawn after the base screen, so its rows appear on top.
            dotLabelScrollPane.func_148128_a(mouseX, mouseY, partialTicks);
            outline(0, HEADER_HEIGHT, this.field_146294_l - 1, this.field_146295_m - 66);
            // One-pixel grey divider at 80% opacity directly under the button header.
            DrawUtil.drawRectangle(RenderBackends.get()
                .context(null), 0, HEADER_HEIGHT + buttonHeaderHeight, this.field_146294_l - 1, 1, 0xc0c0c0, 0.8f);
        } catch (Throwable t) {
            // A render failure is logged and every screen is closed, so the error does not repeat
            // on each frame.
            Journeymap.getLogger()
                .error("Error during MobsAndPlayersColorEditor render: {}", LogFormatter.toPartialString(t));
            UIManager.INSTANCE.closeAll();
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        // Only left clicks are passed to the pane.
        if (dotLabelScrollPane != null && mouseButton == 0) {
            dotLabelScrollPane.mouseClicked(mouseX, mouseY, mouseButton);
        }
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        super.func_146286_b(mouseX, mouseY, state);
        if (dotLabelScrollPane != null) {
            dotLabelScrollPane.mouseReleased(mouseX, mouseY, state);
        }
    }

    @Override
    public void func_146274_d() {
        super.func_146274_d();
        if (dotLabelScrollPane != null) {
            dotLabelScrollPane.handleMouseInput();
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // The pane gets the first chance at a key, and when it consumes it the screen's own key
        // handling is skipped.
        if (dotLabelScrollPane != null && dotLabelScrollPane.keyTyped(typedChar, keyCode)) {
            return;
        }
        super.func_73869_a(typedChar, keyCode);
    }

    private int panelWidth() {
        // Caps the list width: a 1000-pixel screen gives 480, a 300-pixel screen gives 300.
        return Math.min(this.field_146294_l, 480);
    }

    /**
     * Stops at the first edited row, enables Save only when one is found, and returns the same
     * result.
     */
    protected boolean validate() {
        boolean valid = false;
        for (DotLabelColorItem dotLabel : dotLabelScrollPane.getRootSlots()) {
            if (dotLabel.isEdited()) {
                valid = true;
                break;
            }
        }
        buttonSave.setEnabled(valid);
        return valid;
    }

    protected void save() {

        // Does nothing unless at least one row is edited.
        if (!validate()) {
            return;
        }

        for (DotLabelColorItem dotLabel : dotLabelScrollPane.getRootSlots()) {
            if (dotLabel.isEdited()) {
                // Only edited rows are written, as hex strings from RGB.toHexString; rows left
                // alone keep their stored text unchanged.
                dotLabel.property.set(RGB.toHexString(dotLabel.color));
                dotLabel.property.save();
            }
        }

        // Reset colors
        JourneymapClient.getInstance().getCoreProperties().clearMobColors();

        // The fullscreen map is flagged for refresh so the new colors appear, then the screen
        // returns to the previous one.
        refreshAndClose();
    }

    /**
     * When the clicked row is already part of the selection the selection is left as it is, so a
     * color picked next still applies to every selected row; otherwise setSelected is called on
     * this row.
     */
    private void buttonColorPickerPressed(DotLabelColorItem item) {
        if (!dotLabelScrollPane.isSelectedItem(item)) {
            dotLabelScrollPane.setSelected(item);
        }
    }

    /**
     * The selection is cleared with null first, so after a double-click this row is the only one
     * selected and the picked color reaches only it.
     */
    private void selectOnly(DotLabelColorItem item) {
        dotLabelScrollPane.setSelected(null);
        dotLabelScrollPane.setSelected(item);
    }

    /**
     * The cast assumes the pane holds only DotLabelColorItem rows; validate then updates Save for
     * the new colors.
     */
    private void editColorsOfSelected(int color) {
        for (Slot slot : dotLabelScrollPane.getAllSelected()) {
            DotLabelColorItem dotLabel = (DotLabelColorItem) slot;
            dotLabel.setColor(color);
        }
        validate();
    }

    protected void refreshAndClose() {
        Fullscreen.state()
            .requireRefresh();
        closeAndReturn();
    }

    /**
     * One editable color row that keeps a working color, the color it started with, and its
     * Default, Undo and picker buttons; it previews the color either as sample text or as a tinted
     * texture.
     */
    static class DotLabelColorItem extends Slot {
        private final FontRenderer fontRenderer;
        private final String name;
        private final StringField property;
        private DynamicTexture textureBG = null;
        private DynamicTexture texture = null;

        private String label = null;
        private int color;

        /**
         * Baseline for isEdited and for Undo; it is fixed when the row is built.
         */
        private final int originalColor;
        private final MobsAndPlayersColorEditor editor;

        private final Button buttonDefault;
        private final Button buttonUndo;
        private final ColorPickerButton buttonColorPicker;
        /**
         * Time of the last left click on the row in milliseconds, used for double-click detection.
         */
        private long lastClick = 0L;

        DotLabelColorItem(FontRenderer fontRenderer, String nameKey, StringField property, String label, MobsAndPlayersColorEditor editor) {
            this(fontRenderer, nameKey, property, null, null, label, editor);
        }

        DotLabelColorItem(FontRenderer fontRenderer, String nameKey, StringField property, @Nullable ResourceLocation textureBG, ResourceLocation texture, MobsAndPlayersColorEditor editor) {
            this(fontRenderer, nameKey, property, textureBG, texture, null, editor);
        }

        /**
         * Render draws the texture whenever labelKey is null, so every row must have either a
         * label key or a texture.
         */
        DotLabelColorItem(FontRenderer fontRenderer, String nameKey, StringField property, @Nullable ResourceLocation textureBG, @Nullable ResourceLocation texture, @Nullable String labelKey, MobsAndPlayersColorEditor editor) {
            this.fontRenderer = fontRenderer;
            this.name = Constants.getString(nameKey);
            this.property = property;

            if (textureBG != null) this.textureBG = TextureCache.getTexture(textureBG);
            if (texture != null) this.texture = TextureCache.getTexture(texture);
            if (labelKey != null) this.label = Constants.getString(labelKey);

            // Working and original colors start equal, so a new row counts as unedited.
            this.originalColor = JourneymapClient.getInstance().getCoreProperties().getColor(property);
            this.color = originalColor;
            this.editor = editor;

            this.buttonDefault = new Button(Constants.getString("jm.colorpalette.default"), b -> resetColorToDefault());
            this.buttonDefault.fitWidth(fontRenderer);
            this.buttonUndo = new Button(Constants.getString("jm.colorpalette.undo"), b -> undoColor());
            this.buttonUndo.fitWidth(fontRenderer);
            // The picker reads the row's working color live through the supplier and reports its
            // result to colorPicked.
            this.buttonColorPicker = new ColorPickerButton(24, 24, () -> color, () -> false, this::colorPicked);
        }

        /**
         * A canceled pick changes nothing; otherwise the color is applied to every selected row,
         * not just this one.
         */
        private void colorPicked(ColorPickerScreen.ColorPickerResponse response) {
            if (response.canceled()) {
                return;
            }
            editor.editColorsOfSelected(response.color());
        }

        public void setColor(int color) {
            this.color = color;
        }

        private void resetColorToDefault() {
            // Parses the property's default hex string; if the default equals the original color,
            // the row counts as unedited afterwards.
            this.color = RGB.hexToInt(property.getDefaultValue());
            editor.validate();
        }

        private void undoColor() {
            this.color = originalColor;
            editor.validate();
        }

        /**
         * Exact int comparison, so picking another color and then the original one again leaves
         * the row unedited.
         */
        public boolean isEdited() {
            return this.color != originalColor;
        }

        @Override
        public Collection<SlotMetadata> getMetadata() {
            return null;
        }

        /**
         * Hit-tests the picker, then Default, then Undo at the click position, in that order. A
         * picker click makes sure the row is selected and returns false. A Default or Undo click
         * runs that button and returns true. A left double-click opens the picker and selects only
         * this row, and any other click selects the row and returns true.
         */
        @Override
        @SuppressWarnings("all")
        public boolean func_148278_a(int slotIndex, int x, int y, int mouseEvent, int relativeX, int relativeY) {

            try {
                Minecraft mc = Minecraft.func_71410_x();
                if (this.buttonColorPicker.func_146116_c(mc, x, y)) {
                    this.buttonColorPicker.onPress();
                    editor.buttonColorPickerPressed(this);
                    return false;
                }

                if (this.buttonDefault.func_146116_c(mc, x, y)) {
                    this.buttonDefault.onPress();
                    return true;
                }

                if (this.buttonUndo.func_146116_c(mc, x, y)) {
                    this.buttonUndo.onPress();
                    return true;
                }

                if (mouseEvent == 0) {
                    long sysTime = System.currentTimeMillis();
                    // Two left clicks less than 200 ms apart count as a double-click: clicks at
                    // 1000 and 1150 ms (gap 150) open the picker, while clicks at 1000 and 1250 ms
                    // (gap 250) only select the row.
                    boolean doubleClick = sysTime - this.lastClick < 200L;
                    this.lastClick = sysTime;
                    if (doubleClick) {
                        buttonColorPicker.onPress();
                        editor.selectOnly(this);
                        return false;
                    }
                }


                editor.dotLabelScrollPane.setSelected(this);
                return true;

            } catch (Exception e) {
                Journeymap.getLogger()
                    .error("WARNING: Problem with mousePressed.");
                // After logging, the failure is rethrown wrapped in a RuntimeException, so it
                // reaches the caller.
                throw new RuntimeException("mousePressed", e);
            }
        }

        @Override
        public List<? extends Slot> getChildSlots(int listWidth, int columnWidth) {
            return null;
        }

        public SlotMetadata getLastPressed() {
            return null;
        }

        public SlotMetadata getCurrentTooltip() {
            return null;
        }

        @Override
        public void setEnabled(boolean enabled) {

        }

        public int getColumnWidth() {
            return 0;
        }

        @Override
        public boolean contains(SlotMetadata slotMetadata) {
            return false;
        }

        @Override
        public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
            // Dark grey background that stops 4 pixels short of the row's right edge.
            func_73734_a(x, y, x + rowWidth - 4, y + itemHeight, 0xff303030);

            // Width of the preview column; the row's name starts at this offset and the preview is
            // centered inside it.
            int xName = 80;

            if (label != null) {
                int xLabel = x + xName / 2;
                int yLabel = (y + itemHeight / 2);
                DrawUtil.drawLabel(RenderBackends.get()
                    .context(null), label, xLabel, yLabel, DrawUtil.HAlign.Center, DrawUtil.VAlign.Middle, 0, 1.0f, color, 1.0f, 1.0, false);
            } else {
                float scale = 0.2f;
                // The texture is scaled to 0.2 and centered in the 80-pixel column: a
                // 64-pixel-wide texture becomes 12.8 pixels, so xTex = x + (80 - 12.8) / 2 = x +
                // 33.6.
                double xTex = x + (xName - ((TextureAccess) this.texture).journeymap$getWidth() * scale) / 2f;
                double yTex = y + (itemHeight - ((TextureAccess) this.texture).journeymap$getHeight() * scale) / 2f;
                RenderContext ctx = RenderBackends.get()
                    .context(null);
                ctx.flushLayers();
                if (this.textureBG != null) {
                    // The background is drawn in white so it keeps its own colors, and the tinted
                    // texture is drawn over it.
                    DrawUtil.drawColoredImage(ctx, this.textureBG, 0xffffff, 1.0f, xTex, yTex, scale, 225.0);
                }
                DrawUtil.drawColoredImage(ctx, this.texture, this.color, 1.0f, xTex, yTex, scale, 225.0);
            }

            fontRenderer.func_78261_a(name, x + xName, y + (itemHeight - fontRenderer.field_78288_b) / 2, 0xffffffff);

            // Default is right-aligned 32 pixels from the row's end, which leaves the rightmost
            // space for the 24-pixel picker.
            buttonDefault.leftOf(x + rowWidth - 32);
            buttonDefault.below(y + 3);
            buttonDefault.render(mouseX, mouseY, partialTicks);

            buttonUndo.setVisible(isEdited());
            // Undo sits just left of Default with a 2-pixel gap (34 minus 32) and is shown only
            // while the row is edited.
            buttonUndo.leftOf(x + rowWidth - 34 - buttonDefault.jmGetWidth());
            buttonUndo.below(y + 3);
            buttonUndo.render(mouseX, mouseY, partialTicks);

            // The picker is drawn only on the hovered row or on selected rows.
            if (isMouseOver || editor.dotLabelScrollPane.isSelectedItem(this)) {
                this.buttonColorPicker.leftOf(x + rowWidth - 5);
                this.buttonColorPicker.below(y + 1);
                this.buttonColorPicker.render(mouseX, mouseY, partialTicks);
            }
        }
    }
}
