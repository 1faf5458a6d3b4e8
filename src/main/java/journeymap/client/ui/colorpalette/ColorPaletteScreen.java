/*
 * Shows the block or biome colour entries of up to three palettes (default, global, world) as one
 * scrolling list and applies the edits, copies and removals asked for through it. Initialisation
 * builds the list pane, a header with the mode drop-down, two sort buttons and a copy popup, and
 * then fills the rows through updateItems. Every change goes through changed, which saves the
 * palette it touched and rebuilds all rows, so rows never hold stale state. The mode is read from
 * the static ModeDropDownButton.currentPalette and the sort from the sort field. Drawing and input
 * are passed to the list pane, which exists only once initialisation has run.
 */
package journeymap.client.ui.colorpalette;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import journeymap.client.Constants;
import journeymap.client.cartography.color.BiomeColor;
import journeymap.client.cartography.color.BlockStateColor;
import journeymap.client.cartography.color.ColorManager;
import journeymap.client.cartography.color.ColorPalette;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.SortButton;
import journeymap.client.ui.component.dropdown.DropDownItem;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButton;
import journeymap.client.ui.component.screens.JmUI;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatComponentTranslation;

/**
 * Lists the block or biome colours of the default palette, each followed by the global and world
 * palettes' own colours for it, to edit, copy between the global and world palettes, or delete.
 * The list sorts by name or id; Copy copies the whole global palette into the world's.
 */
public class ColorPaletteScreen extends JmUI {
    /**
     * The height of a list row.
     */
    final int rowHeight = 24;
    /**
     * Null until func_73866_w_ runs; updateItems and repositionElements check for that, but the
     * draw and input handlers use it directly.
     */
    ColorPaletteScrollList<ColorPaletteItem> itemScrollPane;

    private final ColorPalette defaultPalette;
    private final ColorPalette globalPalette;
    private final ColorPalette worldPalette;
    /**
     * Ascending by name at first; the field outlives re-initialisation, and the sort buttons are
     * rebuilt to match it.
     */
    private ColorPaletteItem.Sort sort = new ColorPaletteItem.NameComparator(false);
    private SortButton nameSortButton;
    private SortButton idSortButton;

    public ColorPaletteScreen(GuiScreen returnDisplay, ColorPalette defaultPalette, ColorPalette globalPalette, ColorPalette worldPalette) {
        super(Constants.getString("jm.colorpalette.title"), true, returnDisplay);
        this.defaultPalette = defaultPalette;
        this.globalPalette = globalPalette;
        this.worldPalette = worldPalette;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // The list starts 20 pixels below the header height, and listHeight takes off the same 20
        // plus the footer: e.g. on a screen 240 tall with a header of 35 and a footer of 30, the
        // list is 240-35-20-30 = 155 tall.
        itemScrollPane = new ColorPaletteScrollList<>(field_146297_k, 0, HEADER_HEIGHT + 20, field_146294_l, listHeight(), rowHeight);

        LinearLayout header = LinearLayout.horizontal(6);
        // Only a press on a drop-down item rebuilds the rows, because updateItems reads the mode
        // it has just set.
        header.addChild(new ModeDropDownButton(b -> {
            if (b instanceof DropDownItem) {
                updateItems();
            }
        }), LayoutSettings.defaults().alignVerticallyMiddle());
        // Both sort buttons share sortBy, which tells them apart by their keys "name" and "id".
        nameSortButton = header.addChild(new SortButton(Constants.getString(ColorPaletteItem.SortType.Name.getKey()), "name", true, b -> sortBy((SortButton) b)));
        idSortButton = header.addChild(new SortButton(Constants.getString(ColorPaletteItem.SortType.Id.getKey()), "id", true, b -> sortBy((SortButton) b)));
        // The sort indicator is taken from the current sort, so after a resize re-initialises the
        // screen the highlighted button still matches it.
        nameSortButton.setSorting(sort instanceof ColorPaletteItem.NameComparator);
        idSortButton.setSorting(sort instanceof ColorPaletteItem.IdComparator);
        // The popup's chosen mode, or null when cancelled, goes to copyPalette.
        header.addChild(new PopupButton<>(0, 20, new ChatComponentTranslation("jm.colorpalette.copy_dialog"), CopyPalettePopup::new, this::copyPalette));
        contentLayout.addChild(header);

        footerLayout.addChild(new Button(0, 20, new ChatComponentTranslation("jm.common.close"), b -> closeAndReturn()));
        updateItems();
    }

    private int listHeight() {
        return field_146295_m - HEADER_HEIGHT - 20 - FOOTER_HEIGHT;
    }

    @Override
    protected void repositionElements() {
        super.repositionElements();
        if (itemScrollPane != null) {
            // On a resize the list keeps the same offset below the header and height rule as at
            // creation.
            itemScrollPane.updateSize(field_146294_l, listHeight(), 0, HEADER_HEIGHT + 20);
        }
    }

    /**
     * A press on the active sort flips its direction; on the other it becomes the sort.
     */
    private void sortBy(SortButton button) {
        button.toggle();
        // The toggle comes first, so the button's new state decides the direction: toggled means
        // ascending.
        final boolean descending = !button.getToggled();
        // Any key other than "id" gives a name sort.
        sort = button.getKey().equals("id") ? new ColorPaletteItem.IdComparator(descending) : new ColorPaletteItem.NameComparator(descending);
        nameSortButton.setSorting(button == nameSortButton);
        idSortButton.setSorting(button == idSortButton);
        updateItems();
    }

    /**
     * Rebuilds the rows for the mode: each default entry (or, with none, the first palette that
     * has the id), sorted, each followed by the global and then the world palette's entries for
     * the same id.
     */
    void updateItems() {
        if (itemScrollPane == null) {
            return;
        }
        // Any mode other than "blocks" is treated as biomes.
        final boolean blocks = "blocks".equals(ModeDropDownButton.currentPalette);
        // The TreeSet merges the ids of all palettes without duplicates, in string order;
        // groups.sort is stable, so groups that compare equal keep this order.
        final Set<String> ids = new TreeSet<>();
        for (ColorPalette palette : palettes()) {
            ids.addAll(blocks ? palette.getBlockIds() : palette.getBiomeIds());
        }

        final List<List<ColorPaletteItem>> groups = new ArrayList<>();
        for (String id : ids) {
            final List<ColorPaletteItem> group = new ArrayList<>();
            for (ColorPalette palette : palettes()) {
                if (has(palette, id, blocks)) {
                    // A group's first item comes from the first palette, in default, global, world
                    // order, that has the id; the rest are marked as under it. E.g. an id only in
                    // the global and world palettes gives a global head followed by a world item
                    // marked underDefault.
                    group.add(item(palette, id, !group.isEmpty(), blocks));
                }
            }
            groups.add(group);
        }
        // Each group has at least one item, because its id came from a palette's id set and has
        // checks the same set. Groups are ordered by their heads alone, so the following items
        // stay under their head.
        groups.sort(Comparator.comparing((List<ColorPaletteItem> group) -> group.get(0), sort));

        final List<ColorPaletteItem> items = new ArrayList<>();
        groups.forEach(items::addAll);
        // setSlots also clears the selection, and updateSlots keeps the scroll within the new
        // rows.
        itemScrollPane.setSlots(items);
        itemScrollPane.updateSlots();
    }

    private List<ColorPalette> palettes() {
        final List<ColorPalette> palettes = new ArrayList<>();
        // Null palettes are left out; with no world palette, only default and global entries are
        // listed.
        for (ColorPalette palette : new ColorPalette[]{defaultPalette, globalPalette, worldPalette}) {
            if (palette != null) {
                palettes.add(palette);
            }
        }
        return palettes;
    }

    private static boolean has(ColorPalette palette, String id, boolean blocks) {
        return blocks ? palette.getBlockIds().contains(id) : palette.getBiomeIds().contains(id);
    }

    private ColorPaletteItem item(ColorPalette palette, String id, boolean underDefault, boolean blocks) {
        return blocks
            ? new ColorPaletteItem.Block(palette, id, underDefault, fontRenderer, this)
            : new ColorPaletteItem.Biome(palette, id, underDefault, fontRenderer, this);
    }

    /**
     * Any type other than Global or World resolves to the default palette.
     */
    private ColorPalette palette(ColorPalette.Type type) {
        switch (type) {
            case Global:
                return globalPalette;
            case World:
                return worldPalette;
            default:
                return defaultPalette;
        }
    }

    /**
     * Copies the block's colours from the global palette to the world's (toWorld), or back.
     */
    public void copyBlock(String id, boolean toWorld) {
        // With toWorld false the direction reverses: world to global.
        final ColorPalette from = toWorld ? globalPalette : worldPalette;
        final ColorPalette to = toWorld ? worldPalette : globalPalette;
        // The target's state colours for the block are replaced by the source's whole set.
        to.setAllStates(id, from.getAllStates(id));
        changed(to);
    }

    public void copyBiome(String id, boolean toWorld) {
        final ColorPalette from = toWorld ? globalPalette : worldPalette;
        final ColorPalette to = toWorld ? worldPalette : globalPalette;
        // The four biome colours are copied one by one: grass, fog, foliage, water.
        final BiomeColor color = from.getBiomeColor(id);
        to.setBiomeColor(id, color.grassColor, color.fogColor, color.foliageColor, color.waterColor);
        changed(to);
    }

    /**
     * Puts the block's state colours into the palette of the type.
     */
    public void saveBlockColors(String id, Map<String, BlockStateColor> states, ColorPalette.Type type) {
        palette(type).setAllStates(id, states);
        // The fields are final, so both palette(type) calls give the same palette.
        changed(palette(type));
    }

    public void saveBiomeColor(String id, String grassColor, String fogColor, String foliageColor, String waterColor, ColorPalette.Type type) {
        palette(type).setBiomeColor(id, grassColor, fogColor, foliageColor, waterColor);
        changed(palette(type));
    }

    public void removeBlockFromPalette(String id, ColorPalette.Type type) {
        palette(type).removeBlock(id);
        changed(palette(type));
    }

    public void removeBiomeFromPalette(String id, ColorPalette.Type type) {
        palette(type).removeBiome(id);
        changed(palette(type));
    }

    /**
     * Copies the global palette's entries of the current mode into the world's: all of them
     * (replacing), only those the world already has (replacing), or only those it lacks.
     */
    private void copyPalette(CopyPalettePopup.Mode mode) {
        if (mode == null) {
            // Cancelled.
            return;
        }
        // With no world palette there is nothing to copy into, and nothing is saved or rebuilt.
        if (worldPalette == null) {
            return;
        }
        final boolean blocks = "blocks".equals(ModeDropDownButton.currentPalette);
        // Only the global ids of the current mode are visited. E.g. with global ids a and b and
        // world id b: CopyExistingAndReplace copies b, CopyNonExisting copies a, and
        // CopyAllAndReplace copies both.
        for (String id : blocks ? globalPalette.getBlockIds() : globalPalette.getBiomeIds()) {
            final boolean exists = has(worldPalette, id, blocks);
            if (mode == CopyPalettePopup.Mode.CopyAllAndReplace
                    || (mode == CopyPalettePopup.Mode.CopyExistingAndReplace && exists)
                    || (mode == CopyPalettePopup.Mode.CopyNonExisting && !exists)) {
                if (blocks) {
                    worldPalette.setAllStates(id, globalPalette.getAllStates(id));
                } else {
                    final BiomeColor color = globalPalette.getBiomeColor(id);
                    worldPalette.setBiomeColor(id, color.grassColor, color.fogColor, color.foliageColor, color.waterColor);
                }
            }
        }
        // Saved and rebuilt once after the loop, even when no entry matched.
        changed(worldPalette);
    }

    /** Saves the palette after an edit (the map takes the colours on its next pass) and lists it anew. */
    private void changed(ColorPalette palette) {
        ColorManager.INSTANCE.save(palette);
        updateItems();
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        super.func_73863_a(mouseX, mouseY, partialTicks);
        // The pane's draw does no input handling, so clicks, releases and mouse events are passed
        // on separately in the handlers below.
        itemScrollPane.func_148128_a(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        itemScrollPane.mouseClicked(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        super.func_146286_b(mouseX, mouseY, state);
        // A release ends any scrollbar drag the pane started.
        itemScrollPane.mouseReleased(mouseX, mouseY, state);
    }

    @Override
    public void func_146274_d() {
        super.func_146274_d();
        // Gives the pane the current event for wheel scrolling and scrollbar dragging.
        itemScrollPane.handleMouseInput();
    }
}
