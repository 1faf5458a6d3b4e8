/*
 * A waypoint icon picker that adds a scrollable side panel of icon-set buttons to the left of the
 * inherited image grid. buildIconSets gathers the built-in waypoint icons, custom icon folders
 * sorted by shown name, vanilla item sprites and map decoration sprites, then puts an "All" union
 * first. Initialization creates one button per set, reapplies the active set through selectSet,
 * then repositionElements runs layoutPanel. layoutPanel computes the panel geometry that wheel
 * scrolling, scrollbar clicks and drags, and background drawing all read. Scrolling only changes
 * panelScrollIndex and reruns layoutPanel, which clamps the index and shows just the rows in view.
 */
package journeymap.client.ui.component.popupscreenbutton.imageselect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.widgets.ColoredStringWidget;

import net.minecraft.client.resources.I18n;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.MathHelper;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.StatCollector;

import org.lwjgl.input.Mouse;

public class WaypointIconSelectionScreen extends ImageSelectionScreen {
    private static final int SET_BUTTON_HEIGHT = 16;
    private static final int SET_BUTTON_GAP = 2;
    /**
     * Vertical pitch of one set button: 16 + 2 = 18 pixels.
     */
    private static final int SET_BUTTON_ROW = SET_BUTTON_HEIGHT + SET_BUTTON_GAP;
    private static final int HEADER_HEIGHT = 9;
    private static final int HEADER_GAP = 4;
    private static final int PANEL_OFFSET = 28;
    private static final int SCROLLBAR_WIDTH = 5;
    private static final int SCROLLBAR_GAP = 2;
    private static final int SCROLLBAR_MIN_THUMB = 12;

    private final List<IconSet> iconSets;

    private final List<Button> setButtons = new ArrayList<>();
    private ColoredStringWidget iconSetHeader;
    /**
     * Index into iconSets; 0 is always the "All" set because buildIconSets inserts it at position
     * 0.
     */
    private int activeSetIndex;
    /**
     * Index of the first set button shown in the panel, kept in [0, maxScroll] by layoutPanel.
     */
    private int panelScrollIndex = 0;
    private int setButtonWidth;
    private int panelX, panelY, panelWidth, panelHeight;
    /**
     * Computed by layoutPanel and read by the scrollbar geometry methods, so they stay zero until
     * the first layout.
     */
    private int visibleCount, maxScroll;
    private boolean draggingScrollbar = false;

    public WaypointIconSelectionScreen(IChatComponent title, ResourceLocation initialSelected, int color) {

        // The parent starts with no icons; the real list arrives through setIconSet when
        // initialization selects a set.
        super(title, initialSelected, Collections.emptyList(), color);
        this.iconSets = buildIconSets();
        this.activeSetIndex = 0;
    }

    /**
     * Only the vanilla item and map decoration sets carry aliases, mapping each sprite texture to
     * its id string so search can match ids; those two sets are also not tintable. The "All" set
     * concatenates every icon list in set order, so an icon present in two sets is listed twice,
     * and merges aliases with putAll, where a later set wins for the same texture.
     */
    private static List<IconSet> buildIconSets() {
        List<IconSet> sets = new ArrayList<>();

        sets.add(new IconSet(new ChatComponentTranslation("jm.waypoint.icon.set.journeymap"),
            "waypoint.icon.set.journeymap.name.tooltip",
                TextureCache.waypointIconMap.keySet().stream().collect(Collectors.toList()),
                true,
                Collections.emptyMap()));

        // Custom sets use a translated name if a lang key exists, otherwise the folder name.
        List<IconSet> customSets = new ArrayList<>();
        TextureCache.getCustomIconSets().forEach((folder, icons) ->
            customSets.add(new IconSet(
                translatableWithFallback("waypoint.icon.set." + folder+".name", folder),
                "waypoint.icon.set." + folder+".name.tooltip",
                Collections.unmodifiableList(new ArrayList<>(icons)),
                true,
                Collections.emptyMap()
            )));
        // Sorts by the unformatted shown name (translated or folder name) and runs before addAll,
        // so the built-in set stays ahead of all custom sets.
        customSets.sort(Comparator.comparing(set -> set.displayName().func_150260_c()));
        sets.addAll(customSets);

        // Vanilla item sprites -> search by item id.
        Map<ResourceLocation, ResourceLocation> mcIcons = TextureCache.getMinecraftItemIcons();
        Map<ResourceLocation, String> mcAliases = new HashMap<>();
        mcIcons.forEach((texture, itemId) -> mcAliases.put(texture, itemId.toString()));
        sets.add(new IconSet(new ChatComponentTranslation("jm.waypoint.icon.set.minecraft"),
            "waypoint.icon.set.minecraft.name.tooltip",
            Collections.unmodifiableList(new ArrayList<>(mcIcons.keySet())), false, mcAliases));

        // Map decoration sprites -> search by decoration type id.
        Map<ResourceLocation, ResourceLocation> mapIcons = TextureCache.getMapDecorationIcons();
        Map<ResourceLocation, String> mapAliases = new HashMap<>();
        mapIcons.forEach((texture, typeId) -> mapAliases.put(texture, typeId.toString()));
        sets.add(new IconSet(new ChatComponentTranslation("jm.waypoint.icon.set.mapdeco"),
            "waypoint.icon.set.mapdeco.name.tooltip",
            Collections.unmodifiableList(new ArrayList<>(mapIcons.keySet())), false, mapAliases));

        // "All" union, first.
        List<ResourceLocation> allIcons = new ArrayList<>();
        Map<ResourceLocation, String> allAliases = new HashMap<>();
        for (IconSet set : sets) {
            allIcons.addAll(set.icons());
            allAliases.putAll(set.searchAliases());
        }
        // Added after the loop so it is not part of its own union; it shifts every other set one
        // index later.
        sets.add(0, new IconSet(new ChatComponentTranslation("jm.waypoint.icon.set.all"),
            "waypoint.icon.set.all.name.tooltip",
                allIcons, true, allAliases));

        return sets;
    }

    private static IChatComponent translatableWithFallback(String key, String fallback) {
        // Uses the translation only when the key has one; the result is wrapped as literal text so
        // it is not translated a second time.
        String value = StatCollector.func_94522_b(key) ? I18n.func_135052_a(key) : fallback;
        return new ChatComponentText(value);
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // This method can run again, for example on a window resize, so old buttons are dropped
        // before new ones are made.
        setButtons.clear();

        iconSetHeader = new ColoredStringWidget(new ChatComponentTranslation("jm.waypoint.icon.set.title")
            .func_150255_a(new ChatStyle()
                .func_150238_a(EnumChatFormatting.AQUA)
                .func_150228_d(true)),
            fontRenderer);
        addRenderable(iconSetHeader);

        int width = 0;
        for (IconSet set : iconSets) {
            width = Math.max(width, fontRenderer.func_78256_a(set.displayName().func_150254_d()));
        }
        // No wider than ten characters.
        setButtonWidth = Math.min(width, fontRenderer.func_78256_a("0000000000")) + 6;

        for (int i = 0; i < iconSets.size(); i++) {
            // Copied into a final local so each button's lambda captures its own set index.
            final int index = i;
            IconSet set = iconSets.get(i);
            Button button = new Button(setButtonWidth, SET_BUTTON_HEIGHT, set.displayName(), b -> onSetButtonClicked(index));
            applyTooltip(button, set.tooltipKey());
            setButtons.add(button);
            addRenderable(button);
        }
        // Reapplies the active set ("All" initially).
        selectSet(activeSetIndex);
        // Must come after the buttons exist, since layoutPanel positions and hides them.
        repositionElements();
    }

    private void onSetButtonClicked(int index) {
        // Clicking the active set goes back to "All".
        selectSet(index == activeSetIndex ? 0 : index);
    }

    private void selectSet(int index) {
        activeSetIndex = index;
        IconSet set = iconSets.get(index);
        // Replaces the grid's icons and search aliases; the color picker is shown only for
        // tintable sets.
        setIconSet(set.icons(), set.searchAliases());
        setColorPickerVisible(set.tintable());
        updateSetButtons();
    }

    private static void applyTooltip(Button button, String tooltipKey) {
        // Buttons whose key has no translation get no tooltip.
        if (tooltipKey != null && StatCollector.func_94522_b(tooltipKey)) {
            button.setTooltip(new String[]{I18n.func_135052_a(tooltipKey)});
        }
    }

    private void updateSetButtons() {
        for (int i = 0; i < setButtons.size(); i++) {
            IChatComponent label = iconSets.get(i).displayName();
            if (i == activeSetIndex) {
                // Underlines the active set.
                label = label.func_150259_f().func_150255_a(new ChatStyle().func_150228_d(true));
            }
            setButtons.get(i).setMessage(label);
        }
    }

    /**
     * Sets the position of the Icon Set panel, and how many of its entries are visible.
     */
    private void layoutPanel() {
        // Null until initialization builds the panel, so a layout request before then does
        // nothing.
        if (iconSetHeader == null) {
            return;
        }
        int headerArea = HEADER_HEIGHT + HEADER_GAP;
        int maxHeight = layout.getHeight();
        // E.g. a layout height of 100 fits (100 - 13) / 18 = 4 rows; with 7 sets that gives
        // visibleCount 4 and maxScroll 3. At least one row is kept even when too short, and never
        // more rows than sets.
        visibleCount = Math.max(1, Math.min(setButtons.size(), (maxHeight - headerArea) / SET_BUTTON_ROW));
        maxScroll = Math.max(0, setButtons.size() - visibleCount);
        panelScrollIndex = MathHelper.func_76125_a(panelScrollIndex, 0, maxScroll);

        // Room for the scrollbar is reserved only when the panel can scroll.
        panelWidth = setButtonWidth + (maxScroll > 0 ? SCROLLBAR_WIDTH + SCROLLBAR_GAP : 0);
        // The gap below the last row is dropped: 13 + 4 * 18 - 2 = 83.
        panelHeight = headerArea + visibleCount * SET_BUTTON_ROW - SET_BUTTON_GAP;
        panelX = layout.getX() - panelWidth - PANEL_OFFSET;
        panelY = layout.getY();

        // Centers the header over the button column, not counting the scrollbar.
        iconSetHeader.setPosX(panelX + (setButtonWidth - iconSetHeader.jmGetWidth()) / 2);
        iconSetHeader.setPosY(panelY);

        int buttonsTop = panelY + headerArea;
        for (int i = 0; i < setButtons.size(); i++) {
            Button button = setButtons.get(i);
            int row = i - panelScrollIndex;
            // Buttons scrolled out of the window are hidden and keep their old position.
            boolean visible = row >= 0 && row < visibleCount;
            button.setVisible(visible);
            if (visible) {
                button.setPosX(panelX);
                button.setPosY(buttonsTop + row * SET_BUTTON_ROW);
            }
        }
    }

    @Override
    protected void repositionElements() {
        super.repositionElements();
        layoutPanel();
    }

    @Override
    public void func_146274_d() {
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            // Converts raw window pixels, whose origin is bottom-left, into scaled screen
            // coordinates with a top-left origin.
            int mouseX = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
            int mouseY = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
            // Wheel events over the panel scroll it and are consumed; all others go to the parent.
            if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= panelY && mouseY <= panelY + panelHeight) {
                // One row per wheel step.
                panelScrollIndex -= Integer.signum(wheel);
                layoutPanel();
                return;
            }
        }
        super.func_146274_d();
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // A left press on the scrollbar track, which exists only when maxScroll > 0, starts a drag
        // and jumps the thumb to the pointer without reaching the parent.
        if (mouseButton == 0 && maxScroll > 0 && mouseX >= scrollbarX() && mouseX <= scrollbarX() + SCROLLBAR_WIDTH
                && mouseY >= scrollbarTrackTop() && mouseY <= scrollbarTrackTop() + scrollbarTrackHeight()) {
            draggingScrollbar = true;
            scrollToMouse(mouseY);
            return;
        }
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        // While dragging, every move goes to the scrollbar wherever the pointer is.
        if (draggingScrollbar) {
            scrollToMouse(mouseY);
            return;
        }
        super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int mouseButton) {
        // Releasing the left button ends a scrollbar drag.
        if (mouseButton == 0) {
            // The parent still receives the release.
            draggingScrollbar = false;
        }
        super.func_146286_b(mouseX, mouseY, mouseButton);
    }

    @Override
    public void renderPopupScreenBackground(int mouseX, int mouseY, float partialTick) {
        super.renderPopupScreenBackground(mouseX, mouseY, partialTick);
        if (iconSetHeader != null) {
            // The backdrop reaches 10 pixels beyond the panel on every side; the scrollbar is
            // drawn as a half-transparent track with an opaque thumb.
            drawPopupPanel(panelX - 10, panelY - 10, panelWidth + 20, panelHeight + 20);
            if (maxScroll > 0) {
                RenderContext ctx = RenderBackends.get().context(null);
                DrawUtil.drawRectangle(ctx, scrollbarX(), scrollbarTrackTop(), 5.0, scrollbarTrackHeight(), 0x000000, 0.5f);
                DrawUtil.drawRectangle(ctx, scrollbarX(), scrollbarThumbTop(), 5.0, scrollbarThumbHeight(), 0xC0C0C0, 1.0f);
            }
        }
    }

    private int scrollbarX() {
        return panelX + setButtonWidth + SCROLLBAR_GAP;
    }

    private int scrollbarTrackTop() {
        return panelY + HEADER_HEIGHT + HEADER_GAP;
    }

    private int scrollbarTrackHeight() {
        return visibleCount * SET_BUTTON_ROW - SET_BUTTON_GAP;
    }

    private int scrollbarThumbHeight() {
        int track = scrollbarTrackHeight();
        // Thumb length is proportional to the visible share: track 70 with 4 of 7 rows visible
        // gives 70 * 4 / 7 = 40, then clamped to at least 12 and at most the track.
        int thumb = (int) ((long) track * visibleCount / setButtons.size());
        return MathHelper.func_76125_a(thumb, SCROLLBAR_MIN_THUMB, track);
    }

    private int scrollbarThumbTop() {
        int travel = scrollbarTrackHeight() - scrollbarThumbHeight();
        // Linear in the scroll index: travel 30, index 2 of maxScroll 3 gives 20 pixels below the
        // track top.
        return scrollbarTrackTop() + (maxScroll > 0 ? travel * panelScrollIndex / maxScroll : 0);
    }

    private void scrollToMouse(double mouseY) {
        int travel = scrollbarTrackHeight() - scrollbarThumbHeight();
        if (travel > 0) {
            // Centers the thumb under the pointer; with thumb 40, travel 30 and the pointer 35 px
            // below the track top, (35 - 20) / 30 = 0.5, and round(0.5 * 3) selects index 2. Zero
            // travel means the thumb fills the track, so nothing moves.
            double fraction = (mouseY - scrollbarTrackTop() - scrollbarThumbHeight() / 2.0) / travel;
            panelScrollIndex = (int) Math.round(MathHelper.func_151237_a(fraction, 0, 1) * maxScroll);
            layoutPanel();
        }
    }

    /**
     * A selectable group of waypoint icons.
     *
     * @param displayName   name shown on the set's button
     * @param tooltipKey    translation key of the button's tooltip
     * @param icons         icons in the set
     * @param tintable      whether the icons can be tinted
     * @param searchAliases extra search text per icon
     */
    private static final record IconSet(IChatComponent displayName, String tooltipKey, List<ResourceLocation> icons, boolean tintable, Map<ResourceLocation, String> searchAliases) {}
}
