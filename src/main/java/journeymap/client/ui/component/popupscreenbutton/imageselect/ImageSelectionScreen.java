/*
 * A popup that lets the user pick one icon from a grid and set a tint color, then returns both in
 * a Response when it closes. The constructor builds one ImageSlot per icon a single time.
 * buildSlots then groups the filtered slots, sorted by file name, into rows of eight ImageListSlot
 * entries for the scroll pane. Typing in the search box or calling setIconSet rebuilds those rows.
 * A click on a row resolves to one image, which becomes the outlined selection and is shown in the
 * preview; color changes are pushed to every row and to the preview. Save and cancel both close
 * with the current identifier and color, and differ only in the cancelled flag.
 */
package journeymap.client.ui.component.popupscreenbutton.imageselect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import journeymap.client.ui.component.SearchTextBox;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.popupscreenbutton.colorpicker.ColorPickerButton;
import journeymap.client.ui.component.popupscreenbutton.colorpicker.ColorPickerScreen;
import journeymap.client.ui.component.widgets.ColoredStringWidget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class ImageSelectionScreen extends PopupButtonScreen<ImageSelectionScreen.Response> {
    private static final int PANE_WIDTH = 200;
    private static final int PANE_HEIGHT = 120;
    private SearchTextBox searchTextBox;

    /**
     * Fallback for the response in exit when selectedIdentifier is null.
     */
    private final ResourceLocation initialSelected;
    private ImageSlot selectedSlot;
    private ResourceLocation selectedIdentifier;
    private List<ResourceLocation> icons;
    private final ImageScrollListPane<ImageListSlot> scrollPane;
    /**
     * Rows shown by the scroll pane, rebuilt on every filter or icon-set change.
     */
    private List<ImageListSlot> imageListSlots;
    /**
     * One ImageSlot per icon. It is built once and reused across searches, so the selection
     * outline survives filtering; it is null only until buildSlots recreates it.
     */
    private List<ImageSlot> imageSlots;
    private int color;
    private Map<ResourceLocation, String> searchAliases = Collections.emptyMap();
    private String searchText = "";
    private final ImageSlot previewImage;
    protected ColorPickerButton colorPickerButton;
    private SpacerElement paneSpacer;

    public ImageSelectionScreen(IChatComponent component, ResourceLocation initialSelected, List<ResourceLocation> icons, int color) {
        super(component);
        // Seeds the screen size from the game window's scaled resolution at construction.
        ScaledResolution scaledResolution = new ScaledResolution(Minecraft.func_71410_x(), Minecraft.func_71410_x().field_71443_c, Minecraft.func_71410_x().field_71440_d);
        this.field_146294_l = scaledResolution.func_78326_a();
        this.field_146295_m = scaledResolution.func_78328_b();

        this.color = color;
        this.icons = icons;
        this.initialSelected = initialSelected;
        this.selectedIdentifier = initialSelected;
        // Created with zero position and size; real bounds come from updateSize once the layout
        // has placed paneSpacer.
        this.scrollPane = new ImageScrollListPane<>(0, 0, 0, 0, 24);

        // Must be created before buildSlots, because buildSlots calls updateSelectedSlot for the
        // initially selected icon, and that method writes to previewImage.
        this.previewImage = new ImageSlot(this.initialSelected, 16, 16, true, this.color);
        this.imageListSlots = buildSlots();
        // Runs the initial color through the same path as later changes, so the rows and the
        // preview start with the same tint.
        updateColor(this.color);
    }

    public void func_73866_w_() {
        clearRenderables();
        this.deferButtonTooltip = true;

        this.layout.addChild(new ColoredStringWidget(getTitle().func_150259_f()
                .func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA)
                        .func_150228_d(true)), this.fontRenderer),
                LayoutSettings.defaults().alignHorizontallyCenter());

        this.layout.spacing(8);

        var content = new LinearLayout(0, 0, LinearLayout.Orientation.VERTICAL);
        content.spacing(8);
        this.layout.addChild(content);

        // search box, color picker, clear button and preview
        var headerLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        headerLayout.spacing(10);

        this.searchTextBox = headerLayout.addChild(
                new SearchTextBox("", fontRenderer, 70, 15),
                LayoutSettings.defaults().alignVerticallyMiddle()
        );
        this.searchTextBox.setBordered(false);
        this.searchTextBox.setFillColor(0, 0.4f);
        this.colorPickerButton = headerLayout.addChild(
                new ColorPickerButton(20, 20, () -> this.color, this::updateWaypointColor)
        );

        colorPickerButton.setTooltip("jm.waypoint.icon.color.tooltip");

        IChatComponent clearLabel = new ChatComponentTranslation("jm.waypoint.settings.clear");
        var clearButton = new Button(this.fontRenderer.func_78256_a(clearLabel.func_150254_d()) + 8, 20, clearLabel, b -> {
            // -1 is the same value ImageSlot passes for images that are not tinted, so clearing
            // removes the tint from every row and from the preview.
            updateColor(-1);
        });
        clearButton.setTooltip("jm.waypoint.icon.clear.tooltip");
        headerLayout.addChild(clearButton, LayoutSettings.defaults().alignVerticallyMiddle());

        headerLayout.addChild(this.previewImage, LayoutSettings.defaults().alignVerticallyMiddle());
        this.previewImage.setOutline(true);
        content.addChild(headerLayout);

        // placeholder for the scroll list of images
        this.paneSpacer = new SpacerElement(PANE_WIDTH, PANE_HEIGHT);
        this.scrollPane.setSlots(this.imageListSlots);
        this.scrollPane.initSlots();
        content.addChild(this.paneSpacer);

        // save / cancel buttons
        var bottomLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        bottomLayout.spacing(10);

        IChatComponent saveLabel = new ChatComponentTranslation("jm.waypoint.save");
        IChatComponent guiContinue = new ChatComponentTranslation("gui.continue");
        IChatComponent guiCancel = new ChatComponentTranslation("gui.cancel");

        var saveButton = new Button(this.fontRenderer.func_78256_a(guiContinue.func_150254_d()) + 10, 20, saveLabel, b -> {
            exit(false);
        });
        bottomLayout.addChild(saveButton);

        var cancelButton = new Button(this.fontRenderer.func_78256_a(guiCancel.func_150254_d()) + 10, 20, guiCancel, b -> {
            exit(true);
        });
        bottomLayout.addChild(cancelButton);

        this.layout.addChild(bottomLayout, LayoutSettings.defaults().alignHorizontallyCenter());

        // Registers every widget in the layout tree for rendering.
        this.layout.visitWidgets((widget) -> {
            addRenderable(widget);
        });

        // Repositioning first gives the spacer its final x/y before the pane is sized onto it.
        repositionElements();
        this.scrollPane.updateSize(PANE_WIDTH, PANE_HEIGHT, paneSpacer.getX(), paneSpacer.getY());
    }

    /**
     * A null alias map becomes empty. imageSlots is set to null before buildSlots, which makes it
     * recreate the per-icon slots from the new list instead of reusing the old ones. selectedSlot
     * is cleared but selectedIdentifier is kept, so an icon with the same identifier in the new
     * set is selected again while the slots are built.
     */
    protected void setIconSet(List<ResourceLocation> icons, @Nullable Map<ResourceLocation, String> searchAliases) {
        this.icons = icons;
        this.searchAliases = searchAliases != null ? searchAliases : Collections.emptyMap();

        resetScroll();
        this.selectedSlot = null;
        this.imageSlots = null;
        this.imageListSlots.clear();
        this.imageListSlots = buildSlots();
        this.scrollPane.setSlots(this.imageListSlots);
        this.scrollPane.initSlots();
        this.scrollPane.updateSlots();
        this.scrollPane.repositionSlots();
    }

    protected void setColorPickerVisible(boolean visible) {
        // The button exists only after init has run, so a call made earlier does nothing.
        if (this.colorPickerButton != null) this.colorPickerButton.field_146125_m = visible;
    }

    private void exit(boolean cancel) {
        // Save and cancel both report the current color; the caller has to check cancelled to
        // discard the result.
        var target = this.selectedIdentifier != null ? this.selectedIdentifier : this.initialSelected;
        setResponseAndClose(new Response(target, this.color, cancel));
    }

    private void resetScroll() {
        // Scrolls back by the current offset, which returns to the top, so a shorter rebuilt list
        // is not left scrolled past its end.
        this.scrollPane.func_148145_f(-this.scrollPane.func_148148_g());
    }

    private void updateWaypointColor(ColorPickerScreen.ColorPickerResponse colorPickerResponse) {
        // A canceled picker leaves the current color unchanged.
        if (!colorPickerResponse.canceled()) {
            this.updateColor(colorPickerResponse.color());
        }
    }


    @Override
    protected void repositionElements() {
        super.repositionElements();

        this.scrollPane.repositionSlots();

        // paneSpacer is set only by init, so a reposition before then moves only the slots.
        if (paneSpacer != null) {
            this.scrollPane.updateSize(PANE_WIDTH, PANE_HEIGHT, paneSpacer.getX(), paneSpacer.getY());
        }
    }

    @Override
    public void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        // Draw order matters: layout, then the pane, then button tooltips, with the icon tooltip
        // last so it appears above everything.
        renderLayoutElements(mouseX, mouseY, partialTicks);
        this.scrollPane.func_148128_a(mouseX, mouseY, partialTicks);

        drawHoveredButtonTooltip(mouseX, mouseY);

        if (this.scrollPane.isMouseOver(mouseX, mouseY)) {
            Slot entry = this.scrollPane.getEntryAtPosition(mouseX, mouseY);
            if (entry instanceof ImageListSlot) {
                // A row can hold fewer than eight images and has gaps between them, so the lookup
                // can return null.
                ImageSlot hovered = ((ImageListSlot) entry).getImageAt(mouseX, mouseY);
                if (hovered != null) {
                    List<String> iconTooltip = hovered.getWrappedTooltip();
                    if (!iconTooltip.isEmpty()) {
                        renderWrappedToolTip(iconTooltip, mouseX, mouseY, this.fontRenderer);
                    }
                }
            }
        }
    }

    private void updateColor(int color) {
        this.color = color;
        this.imageListSlots.forEach(slot -> slot.updateColor(color));
        this.previewImage.setColor(color);
    }

    /**
     * Builds the per-icon slots only when imageSlots is null, in icons order, attaching aliases
     * and selecting the icon equal to selectedIdentifier. It then splits the filtered list into
     * rows; for example, 19 matches give rows of 8, 8 and 3, and no matches give an empty list.
     */
    private List<ImageListSlot> buildSlots() {
        List<ImageListSlot> slots = new ArrayList<>();

        int columns = 8;

        ImageListSlot slot = new ImageListSlot();

        if (this.imageSlots == null) {
            this.imageSlots = new ArrayList<>();
            icons.forEach(icon -> {
                ImageSlot imageSlot = new ImageSlot(icon, 16, 16, true, this.color);
                String alias = this.searchAliases.get(icon);
                if (alias != null) {
                    imageSlot.setSearchAlias(alias);
                }
                if (icon.equals(this.selectedIdentifier)) {
                    updateSelectedSlot(imageSlot);
                }

                imageSlots.add(imageSlot);
            });
        }

        List<ImageSlot> filteredSlots = getFilteredSlots();
        for (int i = 0; i < filteredSlots.size(); i++) {
            ImageSlot image = filteredSlots.get(i);
            // Opens a new row at indexes 0, 8, 16 and so on.
            if (i % columns == 0) {
                slot = new ImageListSlot();
                slots.add(slot);
            }

            slot.addImage(image);
        }

        return slots;
    }

    /**
     * The query is lowercased once here because matchesSearch expects a lowercase query. An empty
     * or null search keeps every slot. Sorting uses only the last path segment, and the sort on
     * this ordered stream is stable, so equal file names from different folders keep their icons
     * order.
     */
    private List<ImageSlot> getFilteredSlots() {
        Stream<ImageSlot> stream = this.imageSlots.stream();
        if (this.searchText != null && !this.searchText.isEmpty()) {
            String query = this.searchText.toLowerCase();
            stream = stream.filter(slot -> slot.matchesSearch(query));
        }

        return stream.sorted(Comparator.comparing(ImageSlot::fileName))
                .collect(Collectors.toList());
    }

    private void updateSearch(String searchText) {
        // Rebuilds only when the text actually changed, so keys the box consumes without editing,
        // such as cursor moves, don't reset the scroll.
        if (!this.searchText.equals(searchText)) {
            this.searchText = searchText;
            updateSlots();
        }
    }

    /**
     * Same sequence as setIconSet, but imageSlots is kept, so the existing slots and the selection
     * are reused.
     */
    private void updateSlots() {
        resetScroll();
        this.imageListSlots.clear();
        this.imageListSlots = buildSlots();
        this.scrollPane.setSlots(this.imageListSlots);
        this.scrollPane.initSlots();
        this.scrollPane.updateSlots();
        this.scrollPane.repositionSlots();
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        // Advances the search box each tick.
        this.searchTextBox.func_146178_a();
    }

    @Override
    public void func_146274_d() {
        super.func_146274_d();
        // Passes mouse input, such as wheel scrolling, on to the pane.
        this.scrollPane.handleMouseInput();
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // Keys the search box consumes stop here and are not passed to the base handler.
        if (this.searchTextBox.func_146201_a(typedChar, keyCode)) {
            updateSearch(this.searchTextBox.func_146179_b());
            return;
        }
        super.func_73869_a(typedChar, keyCode);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // The search box sees every click first so it can take or drop focus.
        this.searchTextBox.func_146192_a(mouseX, mouseY, mouseButton);

        if (this.scrollPane.isMouseOver(mouseX, mouseY)) {
            Slot entry = this.scrollPane.getEntryAtPosition(mouseX, mouseY);
            if (entry instanceof ImageListSlot) {
                // Selection is resolved before the pane's own click handling; a click between
                // images leaves the selection unchanged.
                ImageSlot clickedImage = ((ImageListSlot) entry).getImageAt(mouseX, mouseY);

                if (clickedImage != null) {
                    updateSelectedSlot(clickedImage);
                }
            }

            this.scrollPane.mouseClicked(mouseX, mouseY, mouseButton);
        }
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Routes the base screen's button action to the Button callbacks defined in init.
        if (button instanceof Button) ((Button) button).onPress();
    }

    /**
     * Also runs during construction from buildSlots, before init. Removing the old outline keeps
     * at most one slot outlined, and the preview is given both the current color and the new
     * image.
     */
    private void updateSelectedSlot(ImageSlot slot) {
        if (this.selectedSlot != null) {
            this.selectedSlot.setOutline(false);
        }

        this.selectedSlot = slot;
        this.selectedIdentifier = slot.getImage();

        this.previewImage.setColor(this.color);
        this.previewImage.setImage(slot.getImage());

        slot.setOutline(true);
    }

    /**
     * Immutable result of the screen; equality and hashing cover all three fields.
     */
    public final static class Response {
        private final ResourceLocation resourceLocation;
        private final int color;
        private final boolean cancelled;

        public Response(ResourceLocation resourceLocation, int color, boolean cancelled) {
            this.resourceLocation = resourceLocation;
            this.color = color;
            this.cancelled = cancelled;
        }

        public ResourceLocation resourceLocation() {
            return resourceLocation;
        }

        public int color() {
            return color;
        }

        public boolean cancelled() {
            return cancelled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Response response = (Response) o;
            return color == response.color && cancelled == response.cancelled && Objects.equals(resourceLocation, response.resourceLocation);
        }

        @Override
        public int hashCode() {
            return Objects.hash(resourceLocation, color, cancelled);
        }

        @Override
        public String toString() {
            return "Response[" +
                    "resourceLocation=" + resourceLocation + ", " +
                    "color=" + color + ", " +
                    "cancelled=" + cancelled + ']';
        }

    }
}
