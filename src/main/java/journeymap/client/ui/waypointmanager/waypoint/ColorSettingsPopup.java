package journeymap.client.ui.waypointmanager.waypoint;

import java.util.function.Consumer;

import journeymap.client.Constants;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.GridLayout;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.popupscreenbutton.colorpicker.ColorPickerButton;
import journeymap.client.ui.component.popupscreenbutton.colorpicker.ColorPickerScreen;
import journeymap.client.ui.component.widgets.ColoredImageWidget;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;
import journeymap.client.ui.component.widgets.StringWidget;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

/**
 * Popup screen that lets the user pick the icon, beacon and label colors of a waypoint.<br/>
 * <br/>
 *  Beacon and label colors that are not set fall back to the icon color.
 */
public class ColorSettingsPopup extends PopupButtonScreen<ColorSettingsPopup.Response>
{
    /**
     * Result of this popup: the three colors and, in group mode, whether each one should override.<br/>
     * <br/>
     *  A null color means not set; -1 means cleared.
     */
    public static final class Response
    {
        private final Integer iconColor;
        private final Integer beaconColor;
        private final Integer labelColor;
        private final boolean overrideIconColor;
        private final boolean overrideBeaconColor;
        private final boolean overrideLabelColor;

        public Response(Integer iconColor, Integer beaconColor, Integer labelColor,
            boolean overrideIconColor, boolean overrideBeaconColor, boolean overrideLabelColor)
        {
            this.iconColor = iconColor;
            this.beaconColor = beaconColor;
            this.labelColor = labelColor;
            this.overrideIconColor = overrideIconColor;
            this.overrideBeaconColor = overrideBeaconColor;
            this.overrideLabelColor = overrideLabelColor;
        }

        /** Color for waypoint icon, or null if not set. -1 means cleared. */
        public Integer iconColor()
        {
            return iconColor;
        }

        /** Color for waypoint beacon, or null if not set. -1 means cleared. */
        public Integer beaconColor()
        {
            return beaconColor;
        }

        /** Color for waypoint label, or null if not set. -1 means cleared. */
        public Integer labelColor()
        {
            return labelColor;
        }

        public boolean overrideIconColor()
        {
            return overrideIconColor;
        }

        public boolean overrideBeaconColor()
        {
            return overrideBeaconColor;
        }

        public boolean overrideLabelColor()
        {
            return overrideLabelColor;
        }
    }

    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");
    private static final int SWATCH_SIZE = 20;
    /**
     * Equal to -1 as an int, matching the "-1 means cleared" convention; read as ARGB it is opaque
     * white.
     */
    private static final int CLEARED = 0xFF_FF_FF_FF;

    /**
     * True if the override checkboxes for each color are shown.
     */
    private final boolean groupMode;
    /**
     * Icon color at the time this popup was opened; restored by the reset button.
     */
    private final int openIconColor;
    /** Color for waypoint icon, or null if not set. -1 means cleared. */
    private Integer iconColor;
    /** Color for waypoint beacon, or null if not set. -1 means cleared. */
    private Integer beaconColor;
    /** Color for waypoint label, or null if not set. -1 means cleared. */
    private Integer labelColor;
    /** In group mode, whether the icon color should override. */
    private boolean overrideIconColor;
    /** In group mode, whether the beacon color should override. */
    private boolean overrideBeaconColor;
    /** In group mode, whether the label color should override. */
    private boolean overrideLabelColor;
    /** Shows the current icon color. */
    private ColoredImageWidget iconColorSwatch;
    /** Shows the current effective beacon color. */
    private ColoredImageWidget beaconSwatch;
    /** Shows the current effective label color. */
    private ColoredImageWidget labelSwatch;

    /**
     * @param groupMode     True to show the override checkboxes.
     * @param openIconColor Icon color at the time this popup opened.
     * @param initial       Initial colors and override flags.
     */
    public ColorSettingsPopup(boolean groupMode, int openIconColor,
        ColorSettingsPopup.Response initial)
    {
        super(new ChatComponentTranslation("jm.waypoint.settings.colors"));
        this.groupMode = groupMode;
        this.openIconColor = openIconColor;
        this.iconColor = initial.iconColor();
        this.beaconColor = initial.beaconColor();
        this.labelColor = initial.labelColor();
        overrideIconColor = initial.overrideIconColor();
        overrideBeaconColor = initial.overrideBeaconColor();
        overrideLabelColor = initial.overrideLabelColor();

        // A no-op close handler is installed until a caller sets its own.
        setOnClosed((response) -> {
        });
    }

    /** Row color if set, otherwise the icon color, otherwise cleared. */
    private int effective(Integer rowColor)
    {
        // Unset rows inherit the icon color. For example, beacon null with icon 0xFF00FF00 gives
        // 0xFF00FF00, and beacon and icon both null give CLEARED (-1).
        if (rowColor != null)
        {
            return rowColor;
        }
        return iconColor != null ? iconColor : CLEARED;
    }

    @Override
    public void func_73866_w_()
    {
        // Drops renderables from an earlier init so they are not registered twice.
        clearRenderables();

        // Title
        layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        layout.addChild(new MultiLineTextWidget(title.func_150259_f().func_150255_a(
            new ChatStyle().func_150227_a(true).func_150238_a(EnumChatFormatting.AQUA)
                .func_150228_d(true)), fontRenderer).setMaxWidth(200).setCentered(true));

        // Reset button
        layout.addChild(
            new Button(
                fontRenderer.func_78256_a(new ChatComponentTranslation("jm.waypoint.settings.reset_colors").func_150254_d()) + 10,
                20, new ChatComponentTranslation("jm.waypoint.settings.reset_colors"), b -> resetColors()));

        // Table of 3 rows: title, picker, swatch, clear
        GridLayout table = new GridLayout();
        // Columns are: 0 title, 1 picker, 2 swatch, 3 clear button, and 4 override checkbox in
        // group mode only.
        table.columnSpacing(6);
        table.rowSpacing(4);
        table.defaultCellSetting().alignVerticallyMiddle();

        // Icon color
        table.addChild(
                new StringWidget(new ChatComponentTranslation("jm.waypoint.settings.row_icon_color"), fontRenderer), 0, 0);
        // The icon picker opens on the icon color itself, while the beacon and label pickers open
        // on their effective color, so an unset row starts from the icon color.
        table.addChild(new ColorPickerButton(SWATCH_SIZE, SWATCH_SIZE,
                () -> iconColor != null ? (int) iconColor : CLEARED, this::onIconColorPicked),
                0, 1);
        // A single-pixel texture is stretched to 20x20 and tinted with the color to form the
        // swatch.
        iconColorSwatch = ColoredImageWidget.texture(SWATCH_SIZE, SWATCH_SIZE, TextureCache.getTexture(TextureCache.PIXEL),
                SWATCH_SIZE, SWATCH_SIZE, iconColor != null ? iconColor : CLEARED, false);
        table.addChild(iconColorSwatch, 0, 2);
        table.addChild(
                new Button(
                        fontRenderer.func_78256_a(
                                new ChatComponentTranslation("jm.waypoint.settings.clear").func_150254_d()) + 8, 20,
                        new ChatComponentTranslation("jm.waypoint.settings.clear"), b -> clearIcon()),
                0, 3);

        // Beacon color
        table.addChild(new StringWidget(new ChatComponentTranslation("jm.waypoint.settings.row_beacon"), fontRenderer), 1, 0);
        // The supplier is read each time the picker opens, so it reflects edits made since init.
        table.addChild(new ColorPickerButton(SWATCH_SIZE, SWATCH_SIZE, () -> effective(beaconColor), this::onBeaconColorPicked),
                1, 1);
        beaconSwatch = ColoredImageWidget.texture(SWATCH_SIZE, SWATCH_SIZE, TextureCache.getTexture(TextureCache.PIXEL),
                SWATCH_SIZE, SWATCH_SIZE, effective(beaconColor), false);
        table.addChild(beaconSwatch, 1, 2);
        table.addChild(
                new Button(
                        fontRenderer.func_78256_a(
                                new ChatComponentTranslation("jm.waypoint.settings.clear").func_150254_d()) + 8, 20,
                        new ChatComponentTranslation("jm.waypoint.settings.clear"), b -> clearBeacon()),
                1, 3);

        // Label color
        table.addChild(new StringWidget(new ChatComponentTranslation("jm.waypoint.settings.row_label"), fontRenderer), 2, 0);
        table.addChild(new ColorPickerButton(SWATCH_SIZE, SWATCH_SIZE, () -> effective(labelColor), this::onLabelColorPicked),
                2, 1);
        labelSwatch = ColoredImageWidget.texture(SWATCH_SIZE, SWATCH_SIZE, TextureCache.getTexture(TextureCache.PIXEL),
                SWATCH_SIZE, SWATCH_SIZE, effective(labelColor), false);
        table.addChild(labelSwatch, 2, 2);
        table.addChild(
                new Button(
                        fontRenderer.func_78256_a(
                                new ChatComponentTranslation("jm.waypoint.settings.clear").func_150254_d()) + 8, 20,
                        new ChatComponentTranslation("jm.waypoint.settings.clear"), b -> clearLabel()),
                2, 3);

        if (groupMode)
        {
            // Override checkboxes
            table.addChild(overrideCheckbox(overrideIconColor, v -> overrideIconColor = v), 0, 4);
            table.addChild(overrideCheckbox(overrideBeaconColor, v -> overrideBeaconColor = v), 1, 4);
            table.addChild(overrideCheckbox(overrideLabelColor, v -> overrideLabelColor = v), 2, 4);

        }

        layout.addChild(table);

        // Save/Cancel
        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        bottomButtons.addChild(
            new Button(
                fontRenderer.func_78256_a(
                    new ChatComponentTranslation("jm.waypoint.save").func_150254_d()) + 20, 20,
                new ChatComponentTranslation("jm.waypoint.save"), b -> save()));

        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 20, 20, GUI_CANCEL,
                b -> func_146281_b()));
        layout.addChild(bottomButtons);

        // Register all widgets as renderables
        layout.visitWidgets(widget -> addRenderable(widget));

        // Positions are computed only after every child has been added.
        repositionElements();
    }

    @Override
    public void renderPopupScreen(int mouseX, int mouseY, float partialTicks)
    {
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    /**
     * Refresh the colour swatches
     */
    private void refreshSwatches()
    {
        // The swatches are null until init has run.
        if (iconColorSwatch != null)
            iconColorSwatch.setColor(iconColor != null ? iconColor : CLEARED);
        if (beaconSwatch != null)
            beaconSwatch.setColor(effective(beaconColor));
        if (labelSwatch != null)
            labelSwatch.setColor(effective(labelColor));
    }

    private void onIconColorPicked(ColorPickerScreen.ColorPickerResponse color)
    {
        // A canceled pick leaves the current color unchanged.
        if (!color.canceled())
        {
            iconColor = color.color();
            refreshSwatches();
        }
    }

    private void onBeaconColorPicked(ColorPickerScreen.ColorPickerResponse color)
    {
        if (!color.canceled())
        {
            beaconColor = color.color();
            refreshSwatches();
        }
    }

    private void onLabelColorPicked(ColorPickerScreen.ColorPickerResponse color)
    {
        if (!color.canceled())
        {
            labelColor = color.color();
            refreshSwatches();
        }
    }

    /**
     * Clears the icon color, first fixing beacon and label to their current effective colors.
     */
    private void clearIcon()
    {
        // The order is required: the effective colors must be captured before iconColor becomes
        // CLEARED. For example, with icon 0xFFFF0000 and beacon null, beacon becomes 0xFFFF0000
        // and icon becomes -1; if the order were swapped, beacon would become -1.
        beaconColor = effective(beaconColor);
        labelColor = effective(labelColor);
        iconColor = CLEARED;
        refreshSwatches();
    }

    /** Clears the beacon color. */
    private void clearBeacon()
    {
        beaconColor = CLEARED;
        refreshSwatches();
    }

    /** Clears the label color. */
    private void clearLabel()
    {
        labelColor = CLEARED;
        refreshSwatches();
    }

    /**
     * Restores the icon color from when the popup opened and unsets beacon and label colors.
     */
    private void resetColors()
    {
        // openIconColor is an int, so the icon is never null after a reset; beacon and label go
        // back to following the icon.
        iconColor = openIconColor;
        beaconColor = null;
        labelColor = null;
        refreshSwatches();
    }

    private CheckBox overrideCheckbox(boolean value, Consumer<Boolean> sink)
    {
        CheckBox checkbox = new CheckBox(Constants.getString("jm.waypoint.settings.override"),
                value, b -> sink.accept(((CheckBox) b).getToggled()));
        checkbox.setTooltip(new String[]{Constants.getString("jm.waypoint.settings.override.tooltip")});
        return checkbox;
    }

    private void save()
    {
        // Unset (null) beacon and label colors are passed on as null, not resolved to the icon
        // color.
        setResponseAndClose(new ColorSettingsPopup.Response(iconColor, beaconColor, labelColor,
            overrideIconColor, overrideBeaconColor, overrideLabelColor));
    }

}
