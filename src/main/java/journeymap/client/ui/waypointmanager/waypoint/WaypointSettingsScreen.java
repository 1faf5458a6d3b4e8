package journeymap.client.ui.waypointmanager.waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import journeymap.client.Constants;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.GridLayout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButton;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.popupscreenbutton.imageselect.ImageSelectButton;
import journeymap.client.ui.component.popupscreenbutton.imageselect.ImageSelectionScreen;
import journeymap.client.ui.component.popupscreenbutton.imageselect.WaypointIconSelectionScreen;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;
import journeymap.client.ui.component.widgets.StringWidget;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;

/**
 * Waypoint settings popup: the icon image, the colour settings (icon, beacon and label
 * colours, edited in a nested popup) and the display toggles.
 *
 * <p>Two modes, one screen:
 * <ul>
 *   <li><b>Single-waypoint</b> ({@code groupMode = false}) — edits directly; returns a full
 *       {@link Response}.</li>
 *   <li><b>Group</b> ({@code groupMode = true}) — the icon image and the display settings
 *       each get an {@code override...} checkbox recording whether that editor applies.</li>
 * </ul>
 *
 * <p>The screen does not apply anything — it returns the {@link Response} to the caller.</p>
 */
public class WaypointSettingsScreen extends PopupButtonScreen<WaypointSettingsScreen.Response> {

    /**
     * Result of the popup. Color fields are {@code null} when the waypoint "follows the
     * default". The {@code override*} flags record which editors are in effect (group mode).
     */
    public static final class Response {
        private final Integer iconColor;
        private final Integer beaconColor;
        private final Integer labelColor;
        private final ResourceLocation iconTexture;
        private final boolean showOnMap;
        private final boolean showInWorld;
        private final boolean showLabel;
        private final boolean showBeacon;
        private final boolean showIcon;
        private final boolean showDeviation;
        private final boolean showOnLocatorBar;
        private final boolean overrideIconImage;
        private final boolean overrideIconColor;
        private final boolean overrideBeaconColor;
        private final boolean overrideLabelColor;
        private final boolean overrideSettings;

        public Response(Integer iconColor, Integer beaconColor, Integer labelColor,
                        ResourceLocation iconTexture,
                        boolean showOnMap, boolean showInWorld, boolean showLabel, boolean showBeacon,
                        boolean showIcon, boolean showDeviation, boolean showOnLocatorBar,
                        boolean overrideIconImage, boolean overrideIconColor,
                        boolean overrideBeaconColor, boolean overrideLabelColor,
                        boolean overrideSettings) {
            this.iconColor = iconColor;
            this.beaconColor = beaconColor;
            this.labelColor = labelColor;
            this.iconTexture = iconTexture;
            this.showOnMap = showOnMap;
            this.showInWorld = showInWorld;
            this.showLabel = showLabel;
            this.showBeacon = showBeacon;
            this.showIcon = showIcon;
            this.showDeviation = showDeviation;
            this.showOnLocatorBar = showOnLocatorBar;
            this.overrideIconImage = overrideIconImage;
            this.overrideIconColor = overrideIconColor;
            this.overrideBeaconColor = overrideBeaconColor;
            this.overrideLabelColor = overrideLabelColor;
            this.overrideSettings = overrideSettings;
        }

        public Integer iconColor() {
            return iconColor;
        }

        public Integer beaconColor() {
            return beaconColor;
        }

        public Integer labelColor() {
            return labelColor;
        }

        public ResourceLocation iconTexture() {
            return iconTexture;
        }

        public boolean showOnMap() {
            return showOnMap;
        }

        public boolean showInWorld() {
            return showInWorld;
        }

        public boolean showLabel() {
            return showLabel;
        }

        public boolean showBeacon() {
            return showBeacon;
        }

        public boolean showIcon() {
            return showIcon;
        }

        public boolean showDeviation() {
            return showDeviation;
        }

        public boolean showOnLocatorBar() {
            return showOnLocatorBar;
        }

        public boolean overrideIconImage() {
            return overrideIconImage;
        }

        public boolean overrideIconColor() {
            return overrideIconColor;
        }

        public boolean overrideBeaconColor() {
            return overrideBeaconColor;
        }

        public boolean overrideLabelColor() {
            return overrideLabelColor;
        }

        public boolean overrideSettings() {
            return overrideSettings;
        }

        /**
         * Colour and texture fields are compared with Objects.equals, so two null colours are
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Response other = (Response) o;
            return showOnMap == other.showOnMap
                    && showInWorld == other.showInWorld
                    && showLabel == other.showLabel
                    && showBeacon == other.showBeacon
                    && showIcon == other.showIcon
                    && showDeviation == other.showDeviation
                    && showOnLocatorBar == other.showOnLocatorBar
                    && overrideIconImage == other.overrideIconImage
                    && overrideIconColor == other.overrideIconColor
                    && overrideBeaconColor == other.overrideBeaconColor
                    && overrideLabelColor == other.overrideLabelColor
                    && overrideSettings == other.overrideSettings
                    && Objects.equals(iconColor, other.iconColor)
                    && Objects.equals(beaconColor, other.beaconColor)
                    && Objects.equals(labelColor, other.labelColor)
                    && Objects.equals(iconTexture, other.iconTexture);
        }

        @Override
        public int hashCode() {
            return Objects.hash(iconColor, beaconColor, labelColor, iconTexture, showOnMap, showInWorld,
                    showLabel, showBeacon, showIcon, showDeviation, showOnLocatorBar,
                    overrideIconImage, overrideIconColor, overrideBeaconColor, overrideLabelColor,
                    overrideSettings);
        }

        @Override
        public String toString() {
            return "Response[iconColor=" + iconColor + ", beaconColor=" + beaconColor
                    + ", labelColor=" + labelColor + ", iconTexture=" + iconTexture
                    + ", showOnMap=" + showOnMap + ", showInWorld=" + showInWorld
                    + ", showLabel=" + showLabel + ", showBeacon=" + showBeacon + ", showIcon=" + showIcon
                    + ", showDeviation=" + showDeviation + ", showOnLocatorBar=" + showOnLocatorBar
                    + ", overrideIconImage=" + overrideIconImage + ", overrideIconColor=" + overrideIconColor
                    + ", overrideBeaconColor=" + overrideBeaconColor + ", overrideLabelColor=" + overrideLabelColor
                    + ", overrideSettings=" + overrideSettings + "]";
        }
    }

    /** Colour returned by the icon picker when the icon colour was cleared. */
    private static final int CLEARED = -1;

    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    private final boolean groupMode;

    /**
     * The waypoint's icon colour at open (before any change), passed to the colour settings
     * popup.
     */
    private final int openIconColor;

    // Current row values; null = follows the default.
    private Integer iconColor;
    private Integer beaconColor;
    private Integer labelColor;
    private ResourceLocation iconTexture;

    private boolean showOnMap;
    private boolean showInWorld;
    private boolean showLabel;
    private boolean showBeacon;
    private boolean showIcon;
    private boolean showDeviation;
    private boolean showOnLocatorBar;

    private boolean overrideIconImage;
    private boolean overrideIconColor;
    private boolean overrideBeaconColor;
    private boolean overrideLabelColor;
    private boolean overrideSettings;

    private ImageSelectButton<ImageSelectionScreen.Response> iconButton;

    public WaypointSettingsScreen(boolean groupMode, Response initial) {
        super(new ChatComponentTranslation(groupMode
                ? "jm.waypoint.settings.group_popup_title"
                : "jm.waypoint.settings.popup_title"));
        this.groupMode = groupMode;

        // Working copies of the initial values. The initial Response is only read and never handed
        // back. Cancel therefore discards every edit, and only save() builds a new Response.
        iconColor = initial.iconColor();
        beaconColor = initial.beaconColor();
        labelColor = initial.labelColor();
        iconTexture = initial.iconTexture();

        showOnMap = initial.showOnMap();
        showInWorld = initial.showInWorld();
        showLabel = initial.showLabel();
        showBeacon = initial.showBeacon();
        showIcon = initial.showIcon();
        showDeviation = initial.showDeviation();
        // showOnLocatorBar has no checkbox below, so it passes through unchanged from initial to
        // the saved Response.
        showOnLocatorBar = initial.showOnLocatorBar();

        overrideIconImage = initial.overrideIconImage();
        overrideIconColor = initial.overrideIconColor();
        overrideBeaconColor = initial.overrideBeaconColor();
        overrideLabelColor = initial.overrideLabelColor();
        overrideSettings = initial.overrideSettings();

        // Fixed at construction, so later edits in this screen do not change what the colour popup
        // is given as the starting icon colour. A null initial colour becomes opaque white.
        openIconColor = initial.iconColor() != null ? initial.iconColor() : 0xFFFFFFFF;
        // Installs a no-op close handler, so closing without saving triggers nothing here.
        setOnClosed(r -> {
        });
    }

    /** Effective colour for a row whose {@code rowColor} may be null (follows the icon). */
    private int effective(Integer rowColor) {
        // The fallback is white when both the row and the icon are null. Example: effective(null)
        // with iconColor null gives 0xFFFFFFFF, and with iconColor 0xFF0000FF gives 0xFF0000FF.
        return rowColor != null ? rowColor : (iconColor != null ? iconColor : 0xFFFFFFFF);
    }

    public void func_73866_w_() {
        // Clearing renderables first lets this method run again, for example on resize, without
        // stacking duplicate widgets. The fields keep the values between rebuilds.
        this.clearRenderables();

        this.layout.defaultChildLayoutSetting().alignHorizontallyCenter();

        this.layout.addChild(new MultiLineTextWidget(
                this.title.func_150259_f().func_150255_a(new ChatStyle()
                        .func_150227_a(true).func_150238_a(EnumChatFormatting.AQUA)
                        .func_150228_d(true)),
                fontRenderer).setMaxWidth(200).setCentered(true));

        // Color Settings — icon, beacon and label colours in one popup.
        ChatComponentTranslation colorSettingsLabel =
                new ChatComponentTranslation("jm.waypoint.settings.color_settings");
        PopupButton<ColorSettingsPopup.Response> colorSettingsButton = new PopupButton<>(
                fontRenderer.func_78256_a(colorSettingsLabel.func_150254_d()) + 10, 20,
                colorSettingsLabel,
                () -> new ColorSettingsPopup(groupMode, openIconColor,
                        new ColorSettingsPopup.Response(iconColor, beaconColor, labelColor,
                                overrideIconColor, overrideBeaconColor, overrideLabelColor)),
                this::onColorSettings);
        colorSettingsButton.setTooltip(new String[]{
                Constants.getString("jm.waypoint.settings.color_settings.tooltip")});
        this.layout.addChild(colorSettingsButton);

        GridLayout table = new GridLayout();
        table.columnSpacing(6);
        table.rowSpacing(4);
        table.defaultCellSetting().alignVerticallyMiddle();

        // Icon row — label + image-select swatch; clicking opens the icon picker.
        // Group mode inserts the override checkbox to the right of the swatch.
        table.addChild(new StringWidget(
                new ChatComponentTranslation("jm.waypoint.settings.row_icon"), fontRenderer), 0, 0);
        // Null icon colour is shown as white on the swatch; the field itself stays null.
        iconButton = new ImageSelectButton<>(20, 20, 16, 16,
                iconTexture, iconColor != null ? iconColor : 0xFFFFFFFF,
                new ChatComponentTranslation("jm.waypoint.icon.select"), false,
                () -> new WaypointIconSelectionScreen(
                        new ChatComponentTranslation("jm.waypoint.icon.select"),
                        iconTexture, iconColor != null ? iconColor : 0xFFFFFFFF),
                this::onIconPicked);
        iconButton.setTooltip(new String[]{
                Constants.getString("jm.waypoint.icon.select.tooltip")});
        table.addChild(iconButton, 0, 1);
        // The override checkbox goes in column 2, to the right of the swatch. In single mode the
        // row has only two cells.
        if (groupMode) {
            table.addChild(overrideCheckbox(overrideIconImage, v -> overrideIconImage = v), 0, 2);
        }

        this.layout.addChild(table);

        // Display Settings: six checkboxes in three columns (two rows). Group mode adds a
        // master override checkbox above them.
        this.layout.addChild(new StringWidget(
                new ChatComponentTranslation("jm.waypoint.settings.section_settings").func_150259_f()
                        .func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA)
                                .func_150228_d(true)), fontRenderer));
        // The master override exists only in group mode; in single mode overrideSettings passes
        // through from initial.
        if (groupMode) {
            // Master override for the display toggles.
            LinearLayout overrideRow = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
            CheckBox overrideSettingsCheckbox = new CheckBox(
                    Constants.getString("jm.waypoint.settings.override_settings"), overrideSettings,
                    b -> overrideSettings = ((CheckBox) b).getToggled());
            overrideSettingsCheckbox.setTooltip(new String[]{
                    Constants.getString("jm.waypoint.settings.override_settings.tooltip")});
            overrideRow.addChild(overrideSettingsCheckbox,
                    LayoutSettings.defaults().alignVerticallyMiddle());
            this.layout.addChild(overrideRow);
        }

        GridLayout toggles = new GridLayout();
        toggles.columnSpacing(6);
        toggles.rowSpacing(2);
        List<CheckBox> toggleBoxes = new ArrayList<>();
        toggleBoxes.add(new CheckBox(Constants.getString("jm.waypoint.settings.show_on_map"),
                showOnMap, b -> showOnMap = ((CheckBox) b).getToggled()));
        toggleBoxes.add(new CheckBox(Constants.getString("jm.waypoint.settings.show_in_world"),
                showInWorld, b -> showInWorld = ((CheckBox) b).getToggled()));
        toggleBoxes.add(new CheckBox(Constants.getString("jm.waypoint.settings.show_label"),
                showLabel, b -> showLabel = ((CheckBox) b).getToggled()));
        toggleBoxes.add(new CheckBox(Constants.getString("jm.waypoint.settings.show_beacon"),
                showBeacon, b -> showBeacon = ((CheckBox) b).getToggled()));
        toggleBoxes.add(new CheckBox(Constants.getString("jm.waypoint.settings.show_icon"),
                showIcon, b -> showIcon = ((CheckBox) b).getToggled()));
        toggleBoxes.add(new CheckBox(Constants.getString("jm.waypoint.settings.show_deviation"),
                showDeviation, b -> showDeviation = ((CheckBox) b).getToggled()));
        // i / 3 is the row and i % 3 the column. Example: box 4 (show_icon) lands at row 1, column
        // 1. A seventh box would start a third row.
        for (int i = 0; i < toggleBoxes.size(); i++) {
            toggles.addChild(toggleBoxes.get(i), i / 3, i % 3);
        }
        this.layout.addChild(toggles);

        // Save / Cancel.
        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(new ChatComponentTranslation("jm.waypoint.save").func_150254_d()) + 20, 20, new ChatComponentTranslation("jm.waypoint.save"), b -> save()));
        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 20, 20,
                GUI_CANCEL, b -> this.func_146281_b()));
        this.layout.addChild(bottomButtons);

        // Registered after every child is added; widgets added to the layout later would not be
        // drawn or clickable.
        this.layout.visitWidgets(widget -> this.addRenderable(widget));
        this.repositionElements();
    }

    @Override
    public void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        this.renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    /** Applied {@link ColorSettingsPopup} result: icon, beacon and label colours + their override flags. */
    private void onColorSettings(ColorSettingsPopup.Response response) {
        // A null result from the colour popup means nothing was applied, so the current colours
        // and override flags stay.
        if (response == null) {
            return;
        }
        iconColor = response.iconColor();
        beaconColor = response.beaconColor();
        labelColor = response.labelColor();
        overrideIconColor = response.overrideIconColor();
        overrideBeaconColor = response.overrideBeaconColor();
        overrideLabelColor = response.overrideLabelColor();
        // iconButton is created in func_73866_w_. The check covers a response arriving before the
        // widgets exist.
        if (iconButton != null) {
            iconButton.setColor(iconColor != null ? iconColor : 0xFFFFFFFF);
        }
    }

    /**
     * Apply an icon picked from the icon picker. When the picked colour is {@link #CLEARED},
     * the beacon and label rows are pinned to their current effective colour; otherwise every
     * row that follows or matches the icon colour ({@link #sameAsIcon}) takes the new colour.
     */
    private void onIconPicked(ImageSelectionScreen.Response response) {
        // A cancelled pick leaves every row, the texture and the swatch as they were.
        if (response.cancelled()) {
            return;
        }
        // A cleared icon colour means the icon no longer supplies a colour, so beacon and label
        // rows that followed it would lose their value; they are frozen first. Example: icon
        // 0xFF00FF00, beacon null, label 0xFFFF0000 gives beacon 0xFF00FF00 and label unchanged,
        // then the icon colour becomes null.
        if (response.color() == CLEARED) {
            // Resolve the rows before the icon colour they may follow changes.
            beaconColor = effective(beaconColor);
            labelColor = effective(labelColor);
        } else {
            // Rows tied to the icon follow the new colour. A row that equals the old icon colour
            // is also moved, so a row set to the same value by hand is treated as following.
            // Example: icon 0xFF112233, beacon 0xFF112233, pick 0xFF445566 moves the beacon to
            // 0xFF445566.
            if (sameAsIcon(beaconColor)) beaconColor = response.color();
            if (sameAsIcon(labelColor)) labelColor = response.color();
        }
        // Assigned only after both branches, because sameAsIcon() and effective() compare against
        // the previous icon colour.
        iconColor = response.color() == CLEARED ? null : response.color();
        iconTexture = response.resourceLocation();
        // The swatch shows the picked colour. After a CLEARED pick it shows -1, not the white
        // fallback used elsewhere.
        iconButton.setColor(response.color());
        iconButton.setLocation(response.resourceLocation());
    }

    /** True when a row colour is null (follows the icon) or equals the current icon colour. */
    private boolean sameAsIcon(Integer rowColor) {
        return rowColor == null || rowColor.equals(iconColor);
    }

    /** The "Override" checkbox shown beside an editor in group mode. */
    private CheckBox overrideCheckbox(boolean value, Consumer<Boolean> sink) {
        CheckBox checkbox = new CheckBox(Constants.getString("jm.waypoint.settings.override"),
                value, b -> sink.accept(((CheckBox) b).getToggled()));
        checkbox.setTooltip(new String[]{
                Constants.getString("jm.waypoint.settings.override.tooltip")});
        return checkbox;
    }

    /**
     * The Response copies the current field values. The override flags are returned as set, and
     * the caller decides how to use them.
     */
    private void save() {
        setResponseAndClose(new Response(iconColor, beaconColor, labelColor, iconTexture,
                showOnMap, showInWorld, showLabel, showBeacon, showIcon, showDeviation, showOnLocatorBar,
                overrideIconImage, overrideIconColor, overrideBeaconColor, overrideLabelColor,
                overrideSettings));
    }
}
