/*
 * Represents one palette entry, a block or a biome, as a row in the color palette screen's list.
 * Subclasses supply the entry's colors and its copy, delete and edit actions. The base class draws
 * the row as a band of those colors with labels, and shows a right-aligned button row when the row
 * is hovered or selected. render records the row's position and width each frame, and the press
 * handler sends clicks to a button, opens the editor on a quick second left press, or selects the
 * row. Nested comparators order rows by name or id, with palette type breaking ties.
 */
package journeymap.client.ui.colorpalette;

import cpw.mods.fml.common.registry.GameData;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import journeymap.api.v2.common.option.KeyedEnum;
import journeymap.client.Constants;
import journeymap.client.cartography.color.BiomeColor;
import journeymap.client.cartography.color.BlockStateColor;
import journeymap.client.cartography.color.ColorPalette;
import journeymap.client.cartography.color.RGB;
import journeymap.client.model.block.BlockMD;
import journeymap.client.ui.UIManager;
import journeymap.client.ui.component.ButtonList;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.option.SlotMetadata;
import journeymap.common.Journeymap;
import journeymap.common.helper.BiomeHelper;
import journeymap.common.helper.JMResourceLocation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;

/**
 * An item in a color palette.
 */
public abstract class ColorPaletteItem extends Slot {

    private final FontRenderer fontRenderer;
    /**
     * Supplies rowHeight, the Minecraft instance and itemScrollPane, and is package-visible so the
     * subclasses can call its copy and remove methods.
     */
    final ColorPaletteScreen screen;

    /**
     * The left edge of the slot.
     */
    public int x;

    /**
     * The top edge of the slot.
     */
    public int y;

    /**
     * The total width of the slot.
     */
    private int width;

    /**
     * Its type (Default, Global or World) decides which buttons exist, the copy label and target,
     * and the editor's save flags.
     */
    public final ColorPalette palette;
    private final String name;
    /**
     * Block or biome id, drawn as the second label, compared by IdComparator and passed to the
     * screen's copy and remove calls.
     */
    public final String id;
    /**
     * When true the row is drawn as a Global or World sub-row: the label names the palette kind
     * instead of name and id, and white connector lines are drawn at its left edge.
     */
    private final boolean underDefault;

    /**
     * buttonCopy and buttonDelete stay null for Default palette entries, so every use checks for
     * null.
     */
    private final Button buttonEdit, buttonCopy, buttonDelete;
    /**
     * Horizontal gap in pixels between buttons when they are laid out.
     */
    private int hgap = 4;
    private final ButtonList buttonList;

    /**
     * The system time of the last left click on the palette item.
     */
    private long lastClick = 0;
    /**
     * Activates the button hover state if the item is hovered over by the mouse.
     */
    private boolean displayHover = true;

    public ColorPaletteItem(ColorPalette palette, String name, String id, boolean underDefault, FontRenderer fontRenderer, ColorPaletteScreen screen) {
        this.palette = palette;
        this.name = name;
        this.id = id;
        this.underDefault = underDefault;
        this.fontRenderer = fontRenderer;
        this.screen = screen;

        // Edit exists for every entry and is always first in buttonList.
        this.buttonEdit = new Button(Constants.getString("jm.waypoint.edit"), (b) -> openColorPaletteItemEditor());
        this.buttonList = new ButtonList(buttonEdit);
        if (palette.getType() != ColorPalette.Type.Default) {
            // The label names the other store: a Global entry offers copy to world, a World entry
            // copy to global.
            String copyLabel = Constants.getString(palette.getType() == ColorPalette.Type.Global ? "jm.colorpalette.copy_to_world" : "jm.colorpalette.copy_to_global");
            this.buttonCopy = new Button(copyLabel, (b) -> copy());
            buttonList.add(buttonCopy);
            this.buttonDelete = new Button(Constants.getString("jm.common.delete"), (b) -> removeFromPalette());
            buttonList.add(buttonDelete);
        } else {
            this.buttonCopy = null;
            this.buttonDelete = null;
        }

        // Buttons are half a row high and sized to fit their labels in this font.
        buttonList.setHeights(screen.rowHeight / 2);
        buttonList.fitWidths(fontRenderer);
        buttonList.setDefaultStyle(true);
    }

    abstract void copy();

    abstract void removeFromPalette();

    abstract void openColorPaletteItemEditor();

    abstract Collection<Integer> getColors();

    /**
     * mc is not used here; the text area height is rowHeight - 4, the same height as the color
     * band.
     */
    protected void drawLabels(Minecraft mc, int x, int y) {
        int height = screen.rowHeight - 4;

        if(underDefault) {
            // A sub-row places its single dimmer label at half height, offset by half of
            // field_78288_b, with a 28-pixel indent.
            int yOffset = height / 2 - fontRenderer.field_78288_b / 2;
            String label = palette.getType() == ColorPalette.Type.Global ? "jm.colorpalette.global" : "jm.colorpalette.world";
            fontRenderer.func_78261_a(Constants.getString(label), x + 28, y + yOffset, 0x90_ffffff);
        } else {
            // A normal row places the name at one third and the id at two thirds of height; for
            // example rowHeight 24 gives height 20, so positions 6 and 12 before the offset.
            int yOffset = height / 3 - fontRenderer.field_78288_b / 2;
            fontRenderer.func_78261_a(name, x + 20, y + yOffset, 0xff_ffffff);
            yOffset = height / 3 * 2 - fontRenderer.field_78288_b / 2;
            fontRenderer.func_78261_a(this.id, x + 20, y + yOffset, 0x90_ffffff);
        }
    }

    public Collection<SlotMetadata> getMetadata() {
        return null;
    }

    /**
     * Note that y comes before x in the parameters. Storing rowWidth, x and y here means
     * getColumnWidth and the button layout use the values from the latest frame.
     */
    public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        Minecraft mc = screen.getMinecraft();
        this.width = rowWidth;
        this.x = x;
        this.y = y;

        // Draw a colour bar representing the color palette entry
        int counter = 0;
        int xPadding = 8;
        // The band starts 8 pixels in, leaves 4 at the right and is split evenly among the colors;
        // for example width 212 with 4 colors gives 50-pixel bands from x+8 to x+208.
        double stateWidth = (width - xPadding - 4) / (double) getColors().size();
        for(int color : getColors()) {
            // Each edge is cast from the double position, so adjacent bands share an edge; OR-ing
            // 255 << 24 forces full alpha, so colors held without alpha draw opaque.
            func_73734_a((int)(this.x +xPadding + stateWidth * counter), this.y,
                    (int)(this.x + xPadding + stateWidth * (counter + 1)), this.y + screen.rowHeight - 4, color | (255 << 24));
            counter++;
        }

        // mark world and global as white
        if(underDefault) {
            // Draws a vertical white line at x-2 that starts inside the row above and a horizontal
            // one that runs to x+8; for example rowHeight 24 gives a vertical line from y-23 to
            // y+10 that meets the horizontal line at y+10 to y+11.
            int halfRowHeight = screen.rowHeight / 2;
            func_73734_a(this.x -2, this.y -screen.rowHeight +1, this.x -1, this.y -screen.rowHeight + halfRowHeight * 3 -2, 0xff_ffffff);
            func_73734_a(this.x -2, this.y +halfRowHeight -2, this.x + xPadding, this.y + halfRowHeight -1, 0xff_ffffff);

        } else {
            // Requires at least one color, since findFirst().get() throws NoSuchElementException
            // on an empty collection; the first 8 pixels then show a solid swatch of that color.
            int color = getColors().stream().findFirst().get();
            func_73734_a(this.x, this.y, this.x + xPadding, this.y + screen.rowHeight - 4, color | (255 << 24));
        }

        drawLabels(mc, this.x, this.y);
        // && binds before ||, so a row selected in itemScrollPane shows its buttons even when
        // displayHover is off.
        boolean drawHovered = isMouseOver && displayHover || (screen.itemScrollPane != null && screen.itemScrollPane.getSelected() == this);

        buttonList.setOptions(true, drawHovered, true);
        buttonEdit.drawHovered(drawHovered);
        if(buttonCopy != null) {
            buttonCopy.drawHovered(drawHovered);
        }
        if(buttonDelete != null) {
            buttonDelete.drawHovered(drawHovered);
        }

        if (drawHovered) {
            // Centers the buttons vertically in itemHeight and right-aligns them from the row's
            // right edge minus margin and 4 pixels; for example itemHeight 24 with buttons 12 high
            // gives margin 6.
            int margin = (itemHeight - buttonList.getHeight()) / 2;
            buttonList.layoutHorizontal(this.x + width -margin -4, this.y +margin, false, hgap).draw(mouseX, mouseY);
        }
    }

    /**
     * A hit on edit, copy or delete, as reported by func_146116_c, runs that button. Otherwise a
     * left press (mouseEvent 0) within 200 ms of the previous left press opens the editor. Every
     * other press selects the row, so the method returns true unless it throws.
     */
    public boolean func_148278_a(int slotIndex, int x, int y, int mouseEvent, int relativeX, int relativeY) {
        try {
            Minecraft mc = screen.getMinecraft();
            if (buttonEdit.func_146116_c(mc, x, y)) {
                buttonEdit.onPress();
                return true;
            } else if (buttonCopy != null && buttonCopy.func_146116_c(mc, x, y)) {
                buttonCopy.onPress();
                return true;
            } else if (buttonDelete != null && buttonDelete.func_146116_c(mc, x, y)) {
                buttonDelete.onPress();
                return true;
            } else if(mouseEvent == 0) {
                long sysTime = System.currentTimeMillis();
                // lastClick starts at 0, so the first press is never a double press; it is updated
                // on every left press, so a third quick press also counts as a double.
                boolean doubleClick = sysTime - this.lastClick < 200L;
                this.lastClick = sysTime;
                if(doubleClick) {
                    openColorPaletteItemEditor();
                    return true;
                }
            }
            this.focusEditButton();
            return true;
        } catch (Exception e){
            Journeymap.getLogger().error("WARNING: Problem with mousePressed.");
            throw new RuntimeException("mousePressed", e);
        }
    }

    /**
     * The selection keeps this row's buttons drawn through the selected check in render; without
     * itemScrollPane nothing happens.
     */
    public void focusEditButton(){
        if (screen.itemScrollPane != null){
            screen.itemScrollPane.setSelected(this);
        }
    }

    public List<Slot> getChildSlots(int listWidth, int columnWidth){
        return null;
    }

    public SlotMetadata getLastPressed(){ return null; }

    public SlotMetadata getCurrentTooltip(){ return null; }

    public void setEnabled(boolean b){ }

    /**
     * Returns the rowWidth from the last render, or 0 before the first one.
     */
    public int getColumnWidth(){
        return this.width;
    }

    public boolean contains(SlotMetadata slotMetadata){
        return false;
    }

    /**
     * Turning this off hides the buttons on mouse-over only; a selected row still shows them.
     */
    public void displayHover(boolean b) {
        this.displayHover = b;
    }

    static class Block extends ColorPaletteItem {

        private final Map<String, BlockStateColor> blockStatesToColor;
        private final List<Integer> colors;

        public Block(ColorPalette palette, String blockId, boolean underDefault, FontRenderer fontRenderer, ColorPaletteScreen screen) {
            // The display name comes from BlockMD for the block registry entry of blockId.
            super(palette, BlockMD.getBlockName((net.minecraft.block.Block)GameData.getBlockRegistry().func_82594_a(blockId)), blockId, underDefault, fontRenderer, screen);
            this.blockStatesToColor = palette.getAllStates(blockId);
            // One color per state in the palette's map, converted from hex, in the map's value
            // order; the same map is later handed to the block editor.
            this.colors = blockStatesToColor.values().stream().map(bsc -> RGB.hexToInt(bsc.color)).collect(Collectors.toList());
        }

        @Override
        protected void copy() {
            // Passes whether the source is Global, in line with the copy label chosen in the
            // constructor.
            screen.copyBlock(id, palette.getType() == ColorPalette.Type.Global);
        }

        @Override
        protected void removeFromPalette() {
            screen.removeBlockFromPalette(id, palette.getType());
        }

        @Override
        protected void openColorPaletteItemEditor() {
            // A Default entry may be saved to both stores; a Global or World entry only to its
            // own.
            boolean saveToGlobal = palette.getType() == ColorPalette.Type.Default || palette.getType() == ColorPalette.Type.Global;
            boolean saveToWorld = palette.getType() == ColorPalette.Type.Default || palette.getType() == ColorPalette.Type.World;
            UIManager.INSTANCE.openColorPaletteBlockEditor(id, blockStatesToColor, saveToGlobal, saveToWorld, screen);
        }

        @Override
        protected Collection<Integer> getColors() {
            return colors;
        }
    }

    /**
     * Colors are read once at construction as grass, fog, foliage and water, so the band always
     * has four parts.
     */
    static class Biome extends ColorPaletteItem {
        private final List<Integer> colors;

        public Biome(ColorPalette palette, String biomeId, boolean underDefault, FontRenderer fontRenderer, ColorPaletteScreen screen) {
            super(palette, BiomeHelper.getTranslatedBiomeName(JMResourceLocation.parse(biomeId)), biomeId, underDefault, fontRenderer, screen);
            BiomeColor biomeColor = palette.getBiomeColor(biomeId);
            colors = Arrays.asList(
                    RGB.hexToInt(biomeColor.grassColor),
                    RGB.hexToInt(biomeColor.fogColor),
                    RGB.hexToInt(biomeColor.foliageColor),
                    RGB.hexToInt(biomeColor.waterColor));
        }

        @Override
        protected void copy() {
            screen.copyBiome(id, palette.getType() == ColorPalette.Type.Global);
        }

        @Override
        protected void removeFromPalette() {
            screen.removeBiomeFromPalette(id, palette.getType());
        }

        @Override
        protected void openColorPaletteItemEditor() {
            boolean saveToGlobal = palette.getType() == ColorPalette.Type.Default || palette.getType() == ColorPalette.Type.Global;
            boolean saveToWorld = palette.getType() == ColorPalette.Type.Default || palette.getType() == ColorPalette.Type.World;
            // The editor receives the BiomeColor read from the palette again at this point, while
            // the band keeps the colors read in the constructor.
            UIManager.INSTANCE.openColorPaletteBiomeEditor(id, palette.getBiomeColor(id), saveToGlobal, saveToWorld, screen);
        }

        @Override
        protected Collection<Integer> getColors() {
            return colors;
        }
    }

    /**
     * Equality is by comparator class alone, so the descending flag does not affect equals.
     */
    abstract static class Sort implements Comparator<ColorPaletteItem> {

        boolean descending;

        Sort(boolean descending) {
            this.descending = descending;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return true; // equals just means they are the same class
        }

        @Override
        public int hashCode() {
            return this.descending? 1 : 0;
        }
    }

    static class NameComparator extends Sort {

        public NameComparator(boolean descending) {
            super(descending);
        }

        @Override
        public int compare(ColorPaletteItem o1, ColorPaletteItem o2) {
            // Names are compared ignoring case, with the operands swapped for descending. Equal
            // names fall back to ColorPalette.Type declaration order, ascending in both
            // directions, so rows of different palette types for the same name keep a fixed order.
            int c;
            if (descending) {
                c = o2.name.compareToIgnoreCase(o1.name);
            } else {
                c = o1.name.compareToIgnoreCase(o2.name);
            }
            if (c == 0) {
                c = o1.palette.getType().compareTo(o2.palette.getType());
            }
            return c;
        }
    }

    static class IdComparator extends Sort {

        public IdComparator(boolean descending) {
            super(descending);
        }

        @Override
        public int compare(ColorPaletteItem o1, ColorPaletteItem o2) {
            // Same scheme as NameComparator, applied to id instead of name.
            int c;
            if (descending) {
                c = o2.id.compareToIgnoreCase(o1.id);
            } else {
                c = o1.id.compareToIgnoreCase(o2.id);
            }
            if (c == 0) {
                c = o1.palette.getType().compareTo(o2.palette.getType());
            }
            return c;
        }
    }

    /**
     * Each sort choice carries a translation key, which getKey returns.
     */
    public enum SortType implements KeyedEnum {
        Id("jm.colorpalette.id"),
        Name("jm.colorpalette.name");

        final String key;

        SortType(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }

    }
}
