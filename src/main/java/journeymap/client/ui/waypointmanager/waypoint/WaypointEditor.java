/*
 * A popup screen edits one waypoint, either an existing one or a new one placed at a given block
 * or at the player's position. The constructors settle the working waypoint and its starting Y.
 * func_73866_w_ then builds the text boxes, the group dropdown items and the dimension slots, and
 * buildLayouts nests them into layouts centred on screen, with a separately drawn dimension panel
 * laid over a spacer. Choices such as color, icon, enabled state and display settings are held in
 * fields until save writes them onto the waypoint. save then picks a world scope and hands the
 * waypoint to WaypointStore, and the screen is closed only when that store call reports success.
 */
package journeymap.client.ui.waypointmanager.waypoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import journeymap.api.v2.common.event.common.WaypointGroupEvent;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.cartography.color.RGB;
import journeymap.client.data.SnapshotBlockDataAccessor;
import journeymap.client.data.WorldData;
import journeymap.client.log.JMLogger;
import journeymap.client.model.map.MapType;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.TextBox;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.dropdown.DropDownButton;
import journeymap.client.ui.component.dropdown.DropDownItem;
import journeymap.client.ui.component.dropdown.SelectableParent;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.GridLayout;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.ImagePopupButton;
import journeymap.client.ui.component.popupscreenbutton.PopupButton;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.popupscreenbutton.colorpicker.ColorPickerButton;
import journeymap.client.ui.component.popupscreenbutton.colorpicker.ColorPickerScreen;
import journeymap.client.ui.component.popupscreenbutton.imageselect.ImageSelectButton;
import journeymap.client.ui.component.popupscreenbutton.imageselect.ImageSelectionScreen;
import journeymap.client.ui.component.popupscreenbutton.imageselect.WaypointIconSelectionScreen;
import journeymap.client.ui.component.widgets.ColoredImageWidget;
import journeymap.client.ui.component.widgets.ColoredStringWidget;
import journeymap.client.ui.minimap.MiniMap;
import journeymap.client.ui.waypointmanager.DescriptionPopup;
import journeymap.client.ui.waypointmanager.WaypointManagerQueryService;
import journeymap.client.ui.waypointmanager.group.EditGroupPopup;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.common.Journeymap;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.input.Keyboard;

public class WaypointEditor extends PopupButtonScreen<Waypoint> implements SelectableParent
{

    //Name
    private TextBox nameTextBox;
    private TextBox xLocTextBox;
    private TextBox yLocTextBox;
    private TextBox zLocTextBox;
    private TextBox xyzLocTextBox;
    private ColoredStringWidget xyzText;
    private ColoredStringWidget xText;
    private ColoredStringWidget yText;
    private ColoredStringWidget zText;
    /**
     * Pending enabled state, read from the waypoint's settings on every init and written back only
     * by save.
     */
    private boolean enabled;
    /**
     * Y of the working waypoint at construction time; updateYTextBox falls back to it when it
     * cannot compute a surface height.
     */
    private Integer initialYValue;
    private CheckBox syncYCheckBox;
    /**
     * Pending icon color, always written to the waypoint's icon by save; it also tints the icon
     * preview.
     */
    private int color;
    /**
     * Snapshot handed to the settings popup and read back by save; buildLayouts recreates it from
     * the waypoint, while onSettings and applyColorToAll replace it.
     */
    private WaypointSettingsScreen.Response settingsState;
    private DropDownButton groupDropDown;
    private List<DimensionSlot> dimensionSlots;
    private List<DropDownItem> groupDropDownItems;
    private DimensionPanel<DimensionSlot> dimensionPanel;
    /**
     * Slot last known to be primary; the click handler uses it to restore a primary that was
     * cleared or to tell which of two primaries is new.
     */
    private DimensionSlot primarySlot;
    //Layouts
    private LinearLayout layout= LinearLayout.vertical(6); //main layout
    private LinearLayout editorLayout;
    private LinearLayout editTabLayout;
    private LinearLayout dimensionHeaderLayout;
    /**
     * Reserves room in the layout for the dimension panel, which is not a layout child;
     * repositionElements moves the panel onto this spacer's final position.
     */
    private SpacerElement dimensionPanelSpacer;
    private GridLayout coordsLayout;
    /**
     * Working waypoint that every control edits; store changes happen only through save or delete.
     */
    private ClientWaypointImpl waypoint;
    /**
     * Group supplied by the group constructor; it is read only in editTab to preselect the
     * dropdown.
     */
    private WaypointGroup group;
    private boolean isNewWaypoint= false;
    private boolean openedWithHotkey = false;
    private boolean openedFromGuiContext = false;
    private ImageSelectButton<ImageSelectionScreen.Response> imageSelectButton;
    /**
     * Null until an icon is picked; save overrides the waypoint's icon only when this is set, and
     * it survives reset and redraw.
     */
    private ResourceLocation iconLocation;
    /**
     * When set, new groups and new waypoints go to this scope instead of the active store scope.
     */
    @Nullable
    private WaypointScope targetScope;

    /**
     * Edit mode: the waypoint is treated as existing, so delete is enabled and save does not
     * create it.
     */
    public WaypointEditor (ClientWaypointImpl waypoint)
    {

        this(new ChatComponentTranslation("jm.waypoint.edit_title"), waypoint, null);
    }

    /**
     * New-waypoint mode; a null pos places the waypoint at the player.
     */
    public WaypointEditor (boolean openedWithHotkey, @Nullable BlockPos pos)
    {
        this(new ChatComponentTranslation("jm.waypoint.new_title"), null, pos);
        this.openedWithHotkey = openedWithHotkey;
        // Captured at construction, so it reflects whether a screen was already showing when the
        // editor was created; the key handler uses it to swallow the triggering keypress.
        this.openedFromGuiContext = Minecraft.func_71410_x().field_71462_r != null;
    }

    /**
     * Constructor for creating new waypoints directly into a specific world scope.
     */
    public WaypointEditor (boolean openedWithHotkey, @Nullable BlockPos pos, @Nullable WaypointScope targetScope)
    {
        this(new ChatComponentTranslation("jm.waypoint.new_title"), null, pos);
        this.openedWithHotkey = openedWithHotkey;
        this.openedFromGuiContext = Minecraft.func_71410_x().field_71462_r != null;
        this.targetScope = targetScope;
    }

    public WaypointEditor (IChatComponent title, @Nullable ClientWaypointImpl waypoint, @Nullable BlockPos pos)
    {
        super(title);

        this.isNewWaypoint = waypoint == null;
        // An existing waypoint is passed through the DAO's copyWaypoint and the result becomes the
        // working waypoint; a null waypoint means a new one is built here instead.
        this.waypoint = waypoint != null ? (ClientWaypointImpl) WaypointHandler.getInstance().getDao().copyWaypoint(waypoint) : buildNewWaypoint(pos);
        // Taken after the working waypoint is settled, so for a new waypoint this is the Y of pos
        // or of the player.
        this.initialYValue = this.waypoint.getBlockPos().getY();

    }

    public WaypointEditor (boolean openedWithHotkey, ClientWaypointImpl waypoint, WaypointGroup group)
    {
        // Delegates to the new-waypoint constructor with no position, so the waypoint starts at
        // the player; the stored group only affects which dropdown item editTab preselects.
        this(false, null);
        this.group = group;
    }

    private ClientWaypointImpl buildNewWaypoint (@Nullable BlockPos pos)
    {
        EntityPlayerSP player = Minecraft.func_71410_x().field_71439_g;
        // A null pos falls back to the player's current block coordinates; the trailing true is
        // passed to the factory as given.
        ClientWaypointImpl waypoint = (ClientWaypointImpl) WaypointFactory.createWaypoint("journeymap", (pos == null) ? new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v) : pos, player.field_71093_bK, true);
        // New waypoints start in the store's default group for new waypoints, which editTab then
        // shows as the selected item.
        waypoint.setGroupId(WaypointGroupStore.getNewWaypointDefaultGroup().getGuid());
        return waypoint;
    }

    @Override
    public void renderPopupScreenBackground (int mouseX, int mouseY, float partialTick)
    {
        // The panel frame hugs editorLayout with PANEL_PADDING on each side, e.g. padding 4 around
        // a 300 by 200 layout gives a 308 by 208 frame; it is skipped while init has not built the
        // layout.
        drawDimBackground();
        if (editorLayout != null)
        {
            drawPopupPanel(
                    editorLayout.getX() - PANEL_PADDING,
                    editorLayout.getY() - PANEL_PADDING,
                    editorLayout.jmGetWidth() + PANEL_PADDING * 2,
                    editorLayout.getHeight() + PANEL_PADDING * 2
                    );
        }
    }

    @Override
    public void renderPopupScreen (int mouseX, int mouseY, float partialTicks)
    {
        renderLayoutElements(mouseX, mouseY, partialTicks);
        // The dimension panel is not registered as a renderable, so it is drawn here; it stays
        // null if init failed before creating it.
        if (dimensionPanel == null)
        {
            return;
        }
        dimensionPanel.func_148128_a(mouseX, mouseY, partialTicks);
        // Custom refresh deferred tooltip so it only shows after hovering for the dimension panel timeout
        if ((dimensionPanel.isMouseOver(mouseX, mouseY) && dimensionPanel.lastTooltip!=null) && (System.currentTimeMillis() - dimensionPanel.lastTooltipTime > dimensionPanel.hoverDelay))
        {
            // drawn below the cursor
            func_146283_a(Arrays.asList(dimensionPanel.lastTooltip), mouseX,mouseY + 15);
        }
        // Button tooltips are deferred by init and drawn last so they appear above the dimension
        // panel.
        drawHoveredButtonTooltip(mouseX, mouseY);
    }

    public void func_73866_w_ ()
    {
        // Clearing first lets reset call this again without leaving the previous widgets
        // registered.
        clearRenderables();
        deferButtonTooltip = true;
        try
        {
            // Items and slots must exist before the layouts are built, because editTab selects
            // from the items and the panel takes the slots.
            groupDropDownItems = buildGroupDropdownItems();
            dimensionSlots = buildDimensionSlots();
            groupDropDown = new DropDownButton("", this::onGroupSelectDropDown);
            groupDropDown.setItems(groupDropDownItems);
            groupDropDown.setDefaultStyle(false);
            groupDropDown.setDrawBackground(false);
            // With coordinates hidden, a new waypoint's name box shows a placeholder and the coordinate boxes
            // are blank, zero-length and invisible, so no position is shown or edited.
            if (JourneymapClient.getInstance().getStateHandler().isHideCoordinates())
            {
                xyzText = new ColoredStringWidget(new ChatComponentText(""), fontRenderer);
                xText = new ColoredStringWidget(new ChatComponentText(""), fontRenderer);
                yText = new ColoredStringWidget(new ChatComponentText(""), fontRenderer);
                zText = new ColoredStringWidget(new ChatComponentText(""), fontRenderer);
                nameTextBox = new TextBox(isNewWaypoint ? Constants.getString("jm.common.unknown_location") : waypoint.getName(), fontRenderer /*screen font renderer*/, 222 /*textbox width*/, 20 /*textbox height*/);
                xyzLocTextBox = new TextBox("" /*textbox original text*/, fontRenderer /*screen font renderer*/, 150 /*textbox width*/, 20 /*textbox height*/);
                xyzLocTextBox.func_146203_f(0);
                xyzLocTextBox.func_146189_e(false);
                xLocTextBox = new TextBox("" /*textbox original text*/, fontRenderer /*screen font renderer*/, 70 /*textbox width*/, 20 /*textbox height*/, true /*numbersonly*/, true /*allownegative*/);
                zLocTextBox = new TextBox("" /*textbox original text*/, fontRenderer /*screen font renderer*/, 70 /*textbox width*/, 20 /*textbox height*/, true /*numbersonly*/, true /*allownegative*/);
                yLocTextBox = new TextBox("" /*textbox original text*/, fontRenderer /*screen font renderer*/, 70 /*textbox width*/, 20 /*textbox height*/, true /*numbersonly*/, true /*allownegative*/);
                xLocTextBox.func_146203_f(0);
                yLocTextBox.func_146203_f(0);
                zLocTextBox.func_146203_f(0);
                zLocTextBox.func_146189_e(false);
                yLocTextBox.func_146189_e(false);
                xLocTextBox.func_146189_e(false);
            }
            else
            {
                xyzText = new ColoredStringWidget(new ChatComponentTranslation("jm.waypoint.single_field").func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer);
                xText = new ColoredStringWidget(new ChatComponentTranslation("jm.waypoint.x").func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer);
                yText = new ColoredStringWidget(new ChatComponentTranslation("jm.waypoint.y").func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer);
                zText = new ColoredStringWidget(new ChatComponentTranslation("jm.waypoint.z").func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer);
                nameTextBox = new TextBox(waypoint.getName() /*textbox original text*/, fontRenderer /*screen font renderer*/, 222 /*textbox width*/, 20 /*textbox height*/);
                xyzLocTextBox = new TextBox(waypoint.getRawX() + ", " + waypoint.getY() + ", " + waypoint.getRawZ() /*textbox original text*/, fontRenderer /*screen font renderer*/, 150 /*textbox width*/, 20 /*textbox height*/);
                // Five characters is the shortest form a comma-separated triple can take, as in
                // 1,2,3, so anything shorter fails validation.
                xyzLocTextBox.setMinLength(5);

                // Editing X or Z recomputes Y while sync is on, so Y follows the surface at the
                // new column.
                xLocTextBox = new TextBox(waypoint.getRawX() /*textbox original text*/, fontRenderer /*screen font renderer*/, 70 /*textbox width*/, 20 /*textbox height*/, true /*numbersonly*/, true /*allownegative*/, this::updateYTextBox);
                zLocTextBox = new TextBox(waypoint.getRawZ() /*textbox original text*/, fontRenderer /*screen font renderer*/, 70 /*textbox width*/, 20 /*textbox height*/, true /*numbersonly*/, true /*allownegative*/, this::updateYTextBox);
                // Typing into Y switches sync off, so a hand-entered height is not overwritten by
                // later X or Z edits.
                yLocTextBox = new TextBox(waypoint.getY() /*textbox original text*/, fontRenderer /*screen font renderer*/, 70 /*textbox width*/, 20 /*textbox height*/, true /*numbersonly*/, true /*allownegative*/, this::setYTextBoxPressed);
                xLocTextBox.setMinLength(1);
                yLocTextBox.setMinLength(1);
                zLocTextBox.setMinLength(1);

                // Sync starts on, so the first X or Z edit already snaps Y to the surface; this
                // box exists only when coordinates are shown.
                syncYCheckBox = new CheckBox(
                        Constants.getString("jm.waypoint.editor.sync_y"), true, b -> this.onSyncToggled());
                syncYCheckBox.setTooltip(new String[]{Constants.getString("jm.waypoint.editor.sync_y.tooltip")});
            }


            // Created at the origin; its real size and position are assigned in repositionElements
            // once the layouts exist.
            dimensionPanel = new DimensionPanel<>(field_146297_k, 0, 0, 20);
            dimensionPanel.setSlots(dimensionSlots);
            dimensionPanel.initSlots();


            // Re-reading the flag on every init is what lets reset drop an unsaved toggle.
            enabled = waypoint.getSettings().isEnabled();
            buildLayouts();
        } catch (Exception e)
        {
            // Init stops at the first failure and the screen keeps whatever was built; the render
            // and input methods check for a null panel.
            Journeymap.getLogger().error("Unable to initialize waypoint Editor:", e);
        }
    }

    @Override
    protected void repositionElements ()
    {

        layout.arrangeElements(); // refresh layout bounds
        // Panel height is the edit column's height minus the header row and the 6 px spacing,
        // never below 20; e.g. an edit column of 220 with a 10 px header gives 220 - 16 = 204.
        int panelHeight = editTabLayout != null
                          ? Math.max(20, editTabLayout.getHeight() - (dimensionHeaderLayout != null ? dimensionHeaderLayout.getHeight() + 6 : 0))
                          : Math.max(20, layout.getHeight());
        // First pass sizes the panel at the origin so the layout can be measured before centring.
        dimensionPanel.updateSize(120 /*min width of the perimeter frame*/, panelHeight, 0 /*leftX of panel*/, 0 /*topY of panel*/);
        dimensionPanel.repositionSlots();
        layout.arrangeElements(); // refresh layout bounds
        FrameLayout.centerInRectangle(layout, 0, 0, field_146294_l, field_146295_m); // center layout
        if (dimensionPanelSpacer != null)
        {
            // spacer bounds should be finalized after main layout centering
            int panelX = dimensionPanelSpacer.getX();
            int panelY = dimensionPanelSpacer.getY();
            dimensionPanel.updateSize(120 /*min width of the perimeter frame*/, panelHeight, panelX, panelY); // update positions
            dimensionPanel.repositionSlots();
        }
        // After placement 0 is passed to func_148145_f; reset later passes the value it read from
        // func_148148_g.
        dimensionPanel.func_148145_f(0);
    }



    /**
     * Rebuilds only the layouts; the text boxes, slots and dropdown from init are reused, so typed
     * values persist, but buildLayouts re-reads color and settingsState from the waypoint.
     */
    private void redraw ()
    {
        clearRenderables();
        buildLayouts();
    }

    private void buildLayouts ()

    {
        layout = LinearLayout.vertical(6);
        editorLayout = LinearLayout.horizontal(12);
        // setColor runs before the settings snapshot, so the snapshot's icon color matches the
        // current icon color. An icon with no color of its own shows the waypoint's color.
        setColor(waypoint.getIconColor() != null ? waypoint.getIconColor() : waypoint.getColor());

        // Color is the value just set above; the five trailing false values are the override
        // flags, in the order applyColorToAll copies them: icon image, icon color, beacon color,
        // label color, settings.
        settingsState = new WaypointSettingsScreen.Response(color, waypoint.getBeaconColor(), waypoint.getLabelColor(), waypoint.getIconResourceLocation(), waypoint.getSettings().isShowOnMap(), waypoint.getSettings().isShowInWorld(), waypoint.getSettings().isShowLabel(), waypoint.getSettings().isBeaconEnabled(), waypoint.getSettings().isShowIcon(), waypoint.getSettings().showDeviation(), waypoint.getSettings().isShowOnLocatorBar(), false, false, false, false, false);

        layout.addChild(editorLayout);
        editTabLayout = editTab();
        editorLayout.addChild(editTabLayout);
        editorLayout.addChild(dimensionsLayout());
        editorLayout.arrangeElements();
        // Every widget in the layout tree is registered for drawing and input; the dimension panel
        // is handled by hand in the render and mouse methods.
        layout.visitWidgets(widget -> addRenderable(widget));
        // Needs editTabLayout and dimensionHeaderLayout, which editTab and dimensionsLayout assign
        // just above, to compute the panel height.
        repositionElements();

        // Focusing the name box and selecting its text means the first typed key replaces the
        // whole name.
        nameTextBox.func_146195_b(true);
        nameTextBox.selectAll();

    }





    /**
     * Builds the right-hand column: a header with a help icon and a fixed 120-wide spacer where
     * the dimension panel is placed later.
     */
    private LinearLayout dimensionsLayout() {
        int size = 10;
        LinearLayout layout = LinearLayout.vertical(6);
        LinearLayout topLayout = LinearLayout.horizontal(4);
        topLayout.addChild(
                new ColoredStringWidget(new ChatComponentTranslation("jm.waypoint.dimensions").func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer)
        );
        ColoredImageWidget image = topLayout.addChild(ColoredImageWidget.texture(size, size, TextureCache.getTexture(TextureCache.Question), size, size, 0xFFFF, true) );

        image.setTooltip(
                new ChatComponentTranslation("jm.waypoint.dimensions.question.tooltip")
        );
        // Kept so repositionElements can subtract the header's height from the panel height.
        dimensionHeaderLayout = topLayout;
        topLayout.arrangeElements(); // refresh layout bounds

        layout.addChild(topLayout, LayoutSettings.defaults().alignHorizontallyCenter());

        // Width 120 matches the panel's minimum width in repositionElements; the height here is
        // only a placeholder since the panel is sized on its own.
        dimensionPanelSpacer = new SpacerElement(120 /*min width of the perimeter frame*/, 20);
        layout.addChild(dimensionPanelSpacer);
        layout.arrangeElements(); // refresh layout bounds
        return layout;
    }

    /**
     * Builds the left-hand column top to bottom: title, name row with group dropdown and buttons,
     * name box, coordinates grid, color row and two rows of action buttons.
     */
    private LinearLayout editTab() {
        LinearLayout layout = LinearLayout.vertical(4);
        LinearLayout topLayout = LinearLayout.horizontal(4);
        layout.addChild(new ColoredStringWidget(
                this.getTitle().func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer
        ), LayoutSettings.defaults().alignHorizontallyCenter());
        FrameLayout topRow = new FrameLayout(222, 20);
        topRow.addChild(new ColoredStringWidget(new ChatComponentTranslation("jm.waypoint.name").func_150259_f().func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), fontRenderer), LayoutSettings.defaults().alignHorizontallyLeft().alignVerticallyBottom());
        layout.addChild(topRow);
        topLayout.addChild(new SpacerElement(32, 20));
        topLayout.addChild(groupDropDown, LayoutSettings.defaults().alignVerticallyMiddle());

        // A given group other than ALL wins, but a locked group other than TEMP is swapped for
        // DEFAULT; with no group or ALL the waypoint's own group is selected.
        if (group != null && !group.getGuid().equals(WaypointGroupStore.ALL.getGuid()))
        {
            if (group.isLocked() && !group.getGuid().equals(WaypointGroupStore.TEMP.getGuid()))
            {
                groupDropDown.setSelectedId(WaypointGroupStore.DEFAULT.getGuid());
            }
            else
            {
                groupDropDown.setSelectedId(group.getGuid());
            }

        } else
        {
            groupDropDown.setSelectedId(waypoint.getGroupId());
        }
        // If the chosen id is not among the items, for example a global group hidden from this
        // user, the first item is selected instead; an empty list leaves nothing selected.
        if (groupDropDown.getSelected() == null && !groupDropDownItems.isEmpty()) {
            groupDropDown.setSelectedId(groupDropDownItems.get(0).getId().toString());
        }
        groupDropDown.setRenderSolidBackground(true);
        // The plus button opens a new-group popup whose result goes to addNewGroup.
        PopupButton<WaypointGroupEvent> createGroupButton = topLayout.addChild(new PopupButton<>(0 /*x offset of the button*/, 0 /*y offset of the button*/, new ChatComponentText("+") /*button text*/, () -> new EditGroupPopup(new ChatComponentTranslation("jm.waypoint.group.new_group.label")) /* the screen that opens when the button is clicked*/, this::addNewGroup), LayoutSettings.defaults().alignVerticallyMiddle());
        createGroupButton.setMessage(new ChatComponentText("+").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.DARK_GREEN)));
        createGroupButton.setWidth(14);
        createGroupButton.setHeight(14);
        createGroupButton.setDefaultStyle(true);
        createGroupButton.setTooltip(new String[]{Constants.getString("jm.waypoint.group.new_group.label")});
        
// Compact options popup button (gear)
        ImagePopupButton optionsBtn = topLayout.addChild(new ImagePopupButton<>(
                14 /*width*/, 14 /*height*/,
                TextureCache.OPTIONS_SPRITE,
                new ChatComponentTranslation("jm.waypoint.editor.options"),
                EditorOptionsPopup::new,
                this::onConfigure
        ), LayoutSettings.defaults().alignVerticallyMiddle());
        // The gear button opens EditorOptionsPopup; a true result from it makes onConfigure
        // rebuild the layouts.
        optionsBtn.setTooltip(new String[]{Constants.getString("jm.waypoint.editor.options.tooltip")});

        topRow.addChild(topLayout, LayoutSettings.defaults().alignHorizontallyCenter().alignVerticallyMiddle());
        layout.addChild(nameTextBox);
        coordsLayout = buildLocGridLayout();
        layout.addChild(coordsLayout);
        
        // Together with validateTextBoxes this stops a save with an empty name.
        nameTextBox.setMinLength(1);

        // row 4: Color buttons

        LinearLayout colorLayout = LinearLayout.horizontal(4);
        layout.addChild(colorLayout, LayoutSettings.defaults().alignHorizontallyCenter());
        // color buttons
        colorLayout.addChild(new Button(20 + fontRenderer.func_78256_a(new ChatComponentTranslation("jm.waypoint.randomize").func_150254_d()) /*width of the button*/, 20 /*height of the button*/, new ChatComponentTranslation("jm.waypoint.randomize"), this::randomColor), LayoutSettings.defaults().alignVerticallyMiddle());

        // need to keep the reference of this so we can update the preview icon
        imageSelectButton = new ImageSelectButton<>(20 /*width of the button*/, 20 /*height of the button*/, 16 /*previewWidth of the image*/, 16 /*previewHeight of the image*/, (iconLocation != null ? iconLocation : waypoint.getIconResourceLocation()) /*starting image*/, color, new ChatComponentTranslation("jm.waypoint.icon.select"), false, () -> new WaypointIconSelectionScreen(new ChatComponentTranslation("jm.waypoint.icon.select"), iconLocation != null ? iconLocation : waypoint.getIconResourceLocation() /*original selection*/, color), this::onIconUpdate);
        colorLayout.addChild(imageSelectButton, LayoutSettings.defaults().alignVerticallyMiddle()).setTooltip(new String[]{Constants.getString("jm.waypoint.icon.select.tooltip")});

        //Color Picker
        colorLayout.addChild(new ColorPickerButton(20, 20, () -> color, this::updateWaypointColor)).setTooltip(new String[]{Constants.getString("jm.waypoint.edit.color.tooltip")});
        //Settings Popup
        IChatComponent settingsLabel = new ChatComponentTranslation("jm.waypoint.settings.button");
        // The lambda reads settingsState each time the button is clicked, so the popup opens with
        // the latest snapshot including color changes made since.
        colorLayout.addChild(new PopupButton<>(fontRenderer.func_78256_a(settingsLabel.func_150254_d()) + 10, 20, settingsLabel, () -> new WaypointSettingsScreen(false, settingsState), this::onSettings), LayoutSettings.defaults().alignVerticallyMiddle());

        // Bottom button rows
        LinearLayout bottomOneLayout = LinearLayout.horizontal(4);
        LinearLayout bottomTwoLayout = LinearLayout.horizontal(4);
        layout.addChild(bottomOneLayout, LayoutSettings.defaults().alignHorizontallyCenter());
        layout.addChild(bottomTwoLayout, LayoutSettings.defaults().alignHorizontallyCenter());
        IChatComponent descLabel = new ChatComponentTranslation("jm.waypoint.description.button");
        // The popup starts from the waypoint's current description and returns its result to
        // onDescriptionSaved.
        bottomOneLayout.addChild(new PopupButton<>(20 + fontRenderer.func_78256_a(descLabel.func_150254_d()) /*width of the button*/, 0 /*height of the button*/, descLabel /*button text*/, () -> new DescriptionPopup(waypoint.getDescription()) /*the screen that opens when the button is clicked*/, this::onDescriptionSaved));

        // enabled toggle
        bottomOneLayout.addChild(new Button(20 + fontRenderer.func_78256_a(new ChatComponentTranslation("jm.waypoint.enable.toggle", enabled ? "On" : "Off").func_150254_d()) /*width of the button*/, 20 /*height of the button*/, new ChatComponentTranslation("jm.waypoint.enable.toggle", enabled ? "On" : "Off") /*button text*/, this::toggle));
        
        //reset
        bottomOneLayout.addChild(new Button(20 + fontRenderer.func_78256_a(new ChatComponentTranslation("jm.waypoint.reset").func_150254_d()) /*width of the button*/, 20 /*height of the button*/, new ChatComponentTranslation("jm.waypoint.reset") /*button text*/, this::reset));
        
        //delete button
        PopupButton<Boolean> deleteButton = bottomTwoLayout.addChild(new PopupButton<>(20 + fontRenderer.func_78256_a(Constants.getString("jm.common.delete")) /*width of the button*/, 0 /*height of the button*/, new ChatComponentTranslation("jm.common.delete") /*button text*/, () -> new DeleteConfirmWaypointPopup(
                waypoint), this::delete));
        // A new waypoint is not in any store yet, so there is nothing to delete.
        if (isNewWaypoint)
        {
            deleteButton.setEnabled(false);
        }
        //save button
        bottomTwoLayout.addChild(new Button(20 + fontRenderer.func_78256_a(new ChatComponentTranslation("jm.waypoint.save").func_150254_d()) /*width of the button*/, 20 /*height of the button*/, new ChatComponentTranslation("jm.waypoint.save") /*button text*/, this::save));
        //cancel button
        bottomTwoLayout.addChild(new Button(20 + fontRenderer.func_78256_a(new ChatComponentTranslation("jm.common.cancel").func_150254_d()) /*width of the button*/, 20 /*height of the button*/, new ChatComponentTranslation("jm.common.cancel") /*button text*/, this::cancel));

        // Arrange all the layouts
        topLayout.arrangeElements();
        // Child rows are arranged before the parent so the parent measures their final sizes.
        colorLayout.arrangeElements();
        bottomOneLayout.arrangeElements();
        bottomTwoLayout.arrangeElements();
        layout.arrangeElements(); // refresh layout bounds
        return layout;
    }

    /**
     * A false result means nothing changed in the options popup, so no rebuild is needed.
     */
    private void onConfigure (Boolean changed) {
        if (changed) {
            redraw();
        }
    }


    /**
     * Column 0 holds labels and column 1 the boxes; the coordinates format setting picks one
     * combined field or separate rows.
     */
    private GridLayout buildLocGridLayout ()
    {
        GridLayout locGridLayout = new GridLayout();
        locGridLayout.columnSpacing(6);
        locGridLayout.rowSpacing(4);
        CoordinatesLayout fieldType = JourneymapClient.getInstance().getWaypointProperties().coordinatesFormat.get();
        // Single-field mode shows only the combined box; the separate X, Y and Z boxes still exist
        // but are not placed.
        if (CoordinatesLayout.SINGLE_FIELD == fieldType)
        {
            locGridLayout.addChild(xyzText, 0, 0);
            locGridLayout.addChild(xyzLocTextBox, 1,0);
        }
        else {
            LayoutElement yLabel = yText;
            // The sync checkbox sits beside the Y label only when it exists, which is when
            // coordinates are shown.
            if (syncYCheckBox != null)
            {
                LinearLayout yLabelLayout = LinearLayout.horizontal(4);
                yLabelLayout.addChild(yText, LayoutSettings.defaults().alignVerticallyMiddle());
                yLabelLayout.addChild(syncYCheckBox, LayoutSettings.defaults().alignVerticallyMiddle());
                yLabelLayout.arrangeElements();
                yLabel = yLabelLayout;
            }

            locGridLayout.addChild(xText, 0,0);
            locGridLayout.addChild(xLocTextBox, 1, 0);
            // XZY puts Z on row 1 and Y on row 2; any other multi-field format puts Y on row 1 and
            // Z on row 2.
            if (CoordinatesLayout.XZY == fieldType)
            {
                locGridLayout.addChild(zText, 0,1);
                locGridLayout.addChild(yLabel, 0,2);
                locGridLayout.addChild(zLocTextBox, 1, 1);
                locGridLayout.addChild(yLocTextBox, 1, 2);
            }
            else {
                locGridLayout.addChild(yLabel, 0,1);
                locGridLayout.addChild(zText, 0,2);
                locGridLayout.addChild(yLocTextBox, 1, 1);
                locGridLayout.addChild(zLocTextBox, 1, 2);
            }
        }

        return locGridLayout;
    }

    /**
     * Any event that was not cancelled refreshes the dropdown, but only a CREATE for a guid the
     * store does not yet hold is stored, in effectiveScope.
     */
    private void addNewGroup (WaypointGroupEvent event)
    {
        if (!event.isCancelled())
        {
            if (event.getContext() == WaypointGroupEvent.Context.CREATE && WaypointGroupStore.getInstance().getNullable(event.getGroup().getGuid()) == null)
            {
                WaypointGroupStore.getInstance().put(event.getGroup(), effectiveScope());
            }
            // The items are rebuilt so the new group appears in sort order; the current selection
            // is not changed.
            groupDropDownItems = buildGroupDropdownItems();
            groupDropDown.setItems(groupDropDownItems);
            repositionElements();
        }
    }

    private void randomColor (Button button)
    {
        applyColorToAll(RGB.randomColor());
    }

    /**
     * setColor cleans up the color operations on icon. Should always apply to imageSelectButton and color global property
     */
    private void setColor (int color)
    {
        this.color = color;
        // Null during the first buildLayouts, because editTab creates the button after setColor
        // runs.
        if (imageSelectButton != null)
        {
            imageSelectButton.setColor(color);
        }
    }

    /**
     * One color is applied to the icon, beacon and label alike; e.g. picking red sets all three to
     * red while every visibility and override flag is carried over.
     */
    private void applyColorToAll (int color)
    {
        setColor(color);
        if (settingsState != null)
        {
            // Skipped before the first snapshot exists, which happens only if init failed early.
            settingsState = new WaypointSettingsScreen.Response(color, color, color,
                    settingsState.iconTexture(), settingsState.showOnMap(), settingsState.showInWorld(), settingsState.showLabel(), settingsState.showBeacon(), settingsState.showIcon(), settingsState.showDeviation(), settingsState.showOnLocatorBar(), settingsState.overrideIconImage(), settingsState.overrideIconColor(), settingsState.overrideBeaconColor(), settingsState.overrideLabelColor(), settingsState.overrideSettings());
        }
    }

    private void toggle (Button button)
    {
        // The flag is written to the waypoint only by save, so cancel discards the toggle.
        enabled = !enabled;
        button.setMessage(new ChatComponentTranslation("jm.waypoint.enable.toggle", enabled ? "On" : "Off"));
    }

    /**
     * Null leaves the description as it is; an empty string clears it to null.
     */
    private void onDescriptionSaved (String desc)
    {
        if (desc == null)
        {
            return;
        }
        waypoint.setDescription(desc.isEmpty() ? null : desc);
    }

    private void delete (boolean b)
    {
        // Removes the waypoint from the scope recordScope reports, so a waypoint in the global
        // overlay is removed from the global scope.
        WaypointStore.getInstance().remove(waypoint, true, this.recordScope());
        this.func_146281_b();
    }

    /**
     * Determines which world scope's store currently holds this waypoint.
     * Global overlay waypoints live in the global scope; all others use the effective scope.
     */
    private WaypointScope recordScope ()
    {
        if (WaypointStore.getInstance().isGlobalOverlayWaypoint(waypoint.getGuid()))
        {
            return WaypointScope.global();
        }
        return effectiveScope();
    }

    /**
     * Returns the world scope that this waypoint should be written to and read from:
     * {@link #targetScope} when set, otherwise the active store scope, and finally the
     * backend default scope.
     */
    private WaypointScope effectiveScope ()
    {
        if (targetScope != null)
        {
            return targetScope;
        }
        WaypointScope active = WaypointStore.getInstance().getActiveScope();
        return active != null ? active : WaypointHandler.getInstance().getBackend().getDefaultScope();
    }

    /**
     * Validates, copies every pending field onto the working waypoint, then stores it in a scope;
     * the screen closes only after the store reports success.
     */
    private void save (Button button)
    {
        // With coordinates shown, the name and the position are read from the text boxes.
        if (!JourneymapClient.getInstance().getStateHandler().isHideCoordinates())
        {
            // Null boxes are skipped, so the combined box and the separate boxes are all checked
            // whichever format is active.
            if (!validateTextBoxes(nameTextBox, xLocTextBox, yLocTextBox, zLocTextBox, xyzLocTextBox))
            {
                return;
            }

            waypoint.setName(nameTextBox.func_146179_b());
            CoordinatesLayout fieldType = JourneymapClient.getInstance().getWaypointProperties().coordinatesFormat.get();
            if (CoordinatesLayout.SINGLE_FIELD == fieldType)
            {
                // For "10, 64, -20" this yields "10", " 64" and " -20", trimmed before parsing;
                // fewer than three parts or a non-number throws and marks the box as in error.
                String[] locs = xyzLocTextBox.func_146179_b().split(",");
                try{
                    // The error flag is cleared first, so a corrected entry loses the error mark.
                    xyzLocTextBox.setErrorState(false);
                    waypoint.setX(Integer.parseInt(locs[0].trim()));
                    waypoint.setY(Integer.parseInt(locs[1].trim()));
                    waypoint.setZ(Integer.parseInt(locs[2].trim()));
                } catch (Exception e) {
                    xyzLocTextBox.setErrorState(true);
                    return;
                }
            }
            else
            {
                // These boxes accept only digits and a minus sign and validateTextBoxes requires a
                // minimum length, but a lone "-" or an out-of-range number aborts the save here.
                try {
                    waypoint.setX(Integer.parseInt(xLocTextBox.func_146179_b()));
                    waypoint.setY(Integer.parseInt(yLocTextBox.func_146179_b()));
                    waypoint.setZ(Integer.parseInt(zLocTextBox.func_146179_b()));
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }
        else
        {
            // With coordinates hidden only the name is checked; the position boxes are blank by
            // design.
            if (!validateTextBoxes(nameTextBox))
            {
                return;
            }

            waypoint.setName(nameTextBox.func_146179_b());
            // The position is written back from the waypoint's own values, so it stays where it
            // was.
            waypoint.setX(waypoint.getRawX());
            waypoint.setY(waypoint.getY());
            waypoint.setZ(waypoint.getRawZ());
        }

        // Only an icon actually picked here replaces the stored one.
        if (iconLocation != null)
        {
            waypoint.getIcon().setResourceLocation(iconLocation);
        }
        waypoint.setEnabled(enabled);
        // The icon color is written even when unchanged, taking the pending color value.
        waypoint.getIcon().setColor(color);
        // Beacon and label colors and the visibility flags come from the settings snapshot, which
        // may have been replaced by the settings popup or a color change.
        if (settingsState != null)
        {
            waypoint.setBeaconColor(settingsState.beaconColor());
            waypoint.setLabelColor(settingsState.labelColor());
            waypoint.getSettings().setShowOnMap(settingsState.showOnMap());
            waypoint.getSettings().setShowInWorld(settingsState.showInWorld());
            waypoint.getSettings().setShowLabel(settingsState.showLabel());
            waypoint.getSettings().setBeaconEnabled(settingsState.showBeacon());
            waypoint.getSettings().setShowIcon(settingsState.showIcon());
            waypoint.getSettings().setShowDeviation(settingsState.showDeviation());
            waypoint.getSettings().setShowOnLocatorBar(settingsState.showOnLocatorBar());
        }

        // With nothing selected the waypoint falls into the default group.
        if (groupDropDown.getSelected() == null)
        {
            waypoint.setGroupId(WaypointGroupStore.DEFAULT.getGuid());
        }
        else
        {
            waypoint.setGroupId(groupDropDown.getSelected().getId().toString());
        }

        // Every enabled slot, in panel order, becomes one of the waypoint's dimensions.
        var dims = dimensionSlots.stream().filter(DimensionSlot::isEnabled).map(DimensionSlot::getDimId).collect(
            Collectors.toList());
        waypoint.setDimensions(
            dims
        );

        // Only a primary slot that is also enabled is applied; otherwise the waypoint keeps its
        // previous primary dimension.
        Optional<DimensionSlot> primary = dimensionSlots.stream().filter(DimensionSlot::isEnabled).filter(DimensionSlot::isPrimary).findFirst();
        if (primary.isPresent()) {
            waypoint.setPrimaryDimension(primary.get().getDimId());
        }

        // Track the waypoint's original scope before any saves. Used below to decide
        // whether the group assignment has moved the waypoint to a different scope.
        WaypointScope originalScope = recordScope();
        // Waypoints in the global overlay group belong to the global scope. When that differs
        // from the waypoint's original scope, the waypoint is re-homed to the global scope.
        WaypointScope targetScope = WaypointGroupStore.getInstance().isGlobalOverlayGroup(waypoint.getGroupId()) ? WaypointScope.global() : originalScope;
        boolean crossScope = !targetScope.equals(originalScope);
        // Only existing waypoints are moved between scopes; a new waypoint is saved straight into
        // the target scope below.
        if (crossScope && !isNewWaypoint)
        {
            // Clone to a fresh instance for writing to the new scope, then remove the
            // original from its old scope.
            ClientWaypointImpl globalCopy = new ClientWaypointImpl(new WaypointImpl(waypoint));
            globalCopy.setDirty(true);
            // The original is removed only after the copy is saved, so a failed save leaves the
            // editor open and the waypoint still in its old scope.
            boolean saved = WaypointStore.getInstance().save(globalCopy, true, WaypointScope.global());
            if (!saved)
            {
                return;
            }
            // Removal uses the scope recorded before saving, since the waypoint's group now points
            // at the global overlay.
            WaypointStore.getInstance().remove(waypoint, true, originalScope);
            this.func_146281_b();
            return;
        }
        // isNewWaypoint tells the store whether this is a creation or an update of an existing
        // entry.
        boolean saved = WaypointStore.getInstance().save(waypoint, isNewWaypoint, targetScope);
        if (!saved)
        {
            return;
        }
        this.func_146281_b();
    }

    /**
     * Returns false on the first box that is empty or below its minimum length; null boxes are
     * skipped, so an unplaced format never blocks saving.
     */
    private boolean validateTextBoxes(TextBox... textBoxes)
    {
        for (TextBox textBox : textBoxes)
        {
            if (textBox != null) {
                String value = textBox.func_146179_b();
                // hasMinLength compares against the value set by setMinLength, e.g. 5 for the
                // combined box and 1 for the name.
                if (value.isEmpty() || !textBox.hasMinLength())
                {
                    return false;
                }
            }
        }

        return true;
    }

    private void cancel (Button button)
    {
        this.func_146281_b();
    }

    /**
     * Rebuilds every control from the working waypoint, dropping typed text, the toggle and color
     * choices; the dimension panel scroll is carried over.
     */
    private void reset (Button button)
    {
        // The scroll is read before init replaces the panel, since the new panel starts at 0.
        int scrollPos = dimensionPanel.func_148148_g();
        clearRenderables();
        layout = LinearLayout.vertical(6);
        // Re-runs the full init, including new group items and dimension slots, so primarySlot is
        // recomputed too.
        func_73866_w_();
        dimensionPanel.func_148145_f(scrollPos);
    }

    /**
     * A cancelled picker leaves every color unchanged.
     */
    private void updateWaypointColor (ColorPickerScreen.ColorPickerResponse colorPickerResponse)
    {
        if (!colorPickerResponse.canceled())
        {
            applyColorToAll(colorPickerResponse.color());
        }
    }

    /**
     * Null means the settings popup returned nothing and the snapshot is kept.
     */
    private void onSettings (WaypointSettingsScreen.Response response)
    {
        if (response != null)
        {
            settingsState = response;
            // A settings response without an icon color keeps the current color.
            if (response.iconColor() != null)
            {
                setColor(response.iconColor());
            }
            // A chosen texture is stored as the pending icon and shown in the preview; save
            // applies it.
            if (response.iconTexture() != null)
            {
                this.iconLocation = response.iconTexture();
                if (this.imageSelectButton != null)
                {
                    imageSelectButton.setLocation(response.iconTexture());
                }
            }
        }
    }

    /**
     * A waypoint in a locked group other than TEMP gets a single item for that group, so it cannot
     * be moved; otherwise every other group is listed.
     */
    private List<DropDownItem> buildGroupDropdownItems ()
    {
        ArrayList<DropDownItem> list = new ArrayList<>();
        // Example: a waypoint in a locked group gets only that group, while one in TEMP gets the
        // full list.
        if (waypoint.getGroup().isLocked() && !WaypointGroupStore.TEMP.getGuid().equals(waypoint.getGroup().getGuid()))
        {
            String currentGroupName = WaypointGroupStore.displayName(waypoint.getGroup());
            list.add(new DropDownItem(this, waypoint.getGroup().getGuid(), currentGroupName, currentGroupName));
        }
        else
        {
            boolean isAdmin = JourneymapClient.getInstance().getStateHandler().isServerAdmin();
            boolean onJmServer = WaypointHandler.getInstance().getBackend().isRemote();
            String globalSuffix = Constants.getString("jm.waypoint.groups.global.suffix");
            WaypointGroupStore store = WaypointGroupStore.getInstance();
            // Sort by the stored display settings: "name" or "count", in the stored direction.
            String sortKey = WaypointGroupStore.getDisplaySetting("sort", "name");
            String sortDir = WaypointGroupStore.getDisplaySetting("sort_type", "asc");
            // Any stored sort key other than "count" sorts by name.
            List<WaypointGroup> sortedGroups = "count".equals(sortKey)
                ? WaypointManagerQueryService.sortGroupsByCount(store.getAll(), sortDir)
                : WaypointManagerQueryService.sortGroupsByName(store.getAll(), sortDir);
            // Ensure the default and temp groups are always first.
            List<WaypointGroup> orderedGroups = new ArrayList<>();
            // Default and temp come first when present, then the rest in sorted order with those
            // two filtered out so they appear once.
            WaypointGroup defaultGroup = store.getNullable(WaypointGroupStore.DEFAULT.getGuid());
            if (defaultGroup != null)
            {
                orderedGroups.add(defaultGroup);
            }
            WaypointGroup tempGroup = store.getNullable(WaypointGroupStore.TEMP.getGuid());
            if (tempGroup != null)
            {
                orderedGroups.add(tempGroup);
            }
            sortedGroups.stream()
                .filter(g -> !g.getGuid().equals(WaypointGroupStore.DEFAULT.getGuid()) && !g.getGuid().equals(WaypointGroupStore.TEMP.getGuid()))
                .forEach(orderedGroups::add);
            orderedGroups.forEach(item -> {
                // DEATH and ALL are never offered as targets.
                if (!item.getGuid().equals(WaypointGroupStore.DEATH.getGuid()) && !item.getGuid().equals(WaypointGroupStore.ALL.getGuid()))
                {
                    boolean isGlobal = store.isGlobalOverlayGroup(item.getGuid());
                    // Global groups are hidden unless both the admin flag and the JM server connection are true.
                    if (isGlobal && (!isAdmin || !onJmServer)) return;
                    String displayName = WaypointGroupStore.displayName(item);
                    // Append the global suffix so the user can see which group is the global overlay.
                    String label = isGlobal ? displayName + globalSuffix : displayName;
                    // The clipped label is shown in the list and the full label is passed
                    // alongside it.
                    list.add(new DropDownItem(this, item.getGuid(), clipText(label), label));
                }
            });
        }
        return list;
    }

    /**
     * Labels wider than thirteen X characters are trimmed so they plus "..." fit that width;
     * shorter labels come back unchanged.
     */
    private String clipText(String message)
    {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
    
        // set max length
        int maxWidth = font.func_78256_a("XXXXXXXXXXXXX");
    
        // Widths are measured with the game font, so the cut depends on glyph widths rather than
        // character count.
        int width = font.func_78256_a(message);
        if (width > maxWidth)
        {
            // Room for the ellipsis is subtracted first, so the result never exceeds the width of
            // the thirteen X characters.
            String formattedtext = font.func_78269_a(message, (maxWidth - font.func_78256_a("...")));
            return formattedtext + "...";
        }
        else
        {
            return message;
        }
    }

    /**
     * Applies the chosen icon and color to the preview and to the pending fields; a cancelled
     * selection changes nothing.
     */
    private void onIconUpdate (ImageSelectionScreen.Response response)
    {
        if (!response.cancelled())
        {
            setColor(response.color());
            imageSelectButton.setLocation(response.resourceLocation());
            imageSelectButton.setColor(response.color());
            iconLocation = response.resourceLocation();
        }
    }

    /**
     * Called by dropdown items to make themselves the selected group.
     */
    @Override
    public void setSelected (DropDownItem button)
    {
        this.groupDropDown.setSelected(button);
    }

    private void onGroupSelectDropDown (Button button)
    {

    }

    /**
     * Builds one slot per dimension provider for the dimensions the store has loaded, marking each
     * enabled or primary from the waypoint.
     */
    private List<DimensionSlot> buildDimensionSlots ()
    {
        ArrayList<DimensionSlot> list = new ArrayList<>();
        // Only dimensions reported as loaded get a slot, so a dimension of the waypoint that is
        // not loaded has no slot and is dropped from the list on save.
        for (WorldData.DimensionProvider provider : WorldData.getDimensionProviders(WaypointStore.getInstance().getLoadedDimensions())) {
            String dimName = WorldData.getSafeDimensionName(provider);
            String dimId = provider.getDimensionId();
            // The safe name above stays in place when the provider's own name lookup throws; that
            // failure is logged once.
            try {
                dimName = provider.getName();
            } catch (Exception e) {
                JMLogger.throwLogOnce("Can't get dimension name from provider: ", e);
            }
            // The slot is enabled if the waypoint lists the dimension and primary if its id equals
            // the waypoint's primary dimension.
            DimensionSlot slot = new DimensionSlot(dimId, dimName, waypoint.getDimensions().contains(dimId),
                    waypoint.getPrimaryDimension().equals(provider.getDimensionId()));
            // If several slots matched, the last one found becomes primarySlot.
            if (slot.isPrimary())
            {
                primarySlot = slot;
            }
            list.add(slot);
        }

        return list;
    }

    /**
     * The parent, the text boxes and then the dimension panel each get the click; left clicks
     * inside the panel are followed by a check that exactly one slot stays primary.
     */
    @Override
    protected void func_73864_a (int mouseX, int mouseY, int mouseButton)
    {
        // The parent handles layout widgets first; text boxes are forwarded separately.
        super.func_73864_a(mouseX, mouseY, mouseButton);
        forwardClickToTextBoxes(mouseX, mouseY, mouseButton);
        if (dimensionPanel == null)
        {
            return;
        }

        // Only the left button reaches the dimension panel.
        if (mouseButton == 0)
        {
            dimensionPanel.mouseClicked(mouseX, mouseY, mouseButton);
            if (dimensionPanel.isMouseOver(mouseX, mouseY))
            {
                // Checked after the panel handled the click, so this sees the state the click
                // produced.
                List<DimensionSlot> primaries = dimensionPanel.getRootSlots().stream().filter(DimensionSlot::isPrimary).collect(Collectors.toList());
                // Two primaries mean a new one was just set: the slot that is not primarySlot wins
                // and every other slot is cleared.
                if (primaries.size() > 1)
                {
                    DimensionSlot newPrimary = primaries.stream().filter(slot -> slot != primarySlot).findFirst().orElse(primaries.get(0));
                    dimensionPanel.getRootSlots().forEach(slot -> slot.setPrimary(slot == newPrimary));
                    primarySlot = newPrimary;
                }
                else if (primaries.isEmpty())
                {
                    // If the click cleared the only primary, the previous primary is restored so
                    // one always remains.
                    if (primarySlot != null)
                    {
                        primarySlot.setPrimary(true);
                    }
                }
                else
                {
                    // Exactly one primary: it is recorded as the current one.
                    primarySlot = primaries.get(0);
                }
            }
        }
    }

    /**
     * Each non-null box gets the click, which lets focus move between the name and coordinate
     * boxes.
     */
    private void forwardClickToTextBoxes(int mouseX, int mouseY, int mouseButton)
    {
        for (TextBox box : new TextBox[]{nameTextBox, xLocTextBox, yLocTextBox, zLocTextBox, xyzLocTextBox})
        {
            if (box != null)
            {
                box.func_146192_a(mouseX, mouseY, mouseButton);
            }
        }
    }

    @Override
    public void func_146274_d ()
    {
        super.func_146274_d();
        if (dimensionPanel != null)
        {
            dimensionPanel.handleMouseInput();
        }
    }

    @Override
    public void func_73876_c ()
    {
        // After the parent's update, every non-null text box gets func_146178_a on each tick.
        super.func_73876_c();
        for (TextBox box : new TextBox[]{nameTextBox, xLocTextBox, yLocTextBox, zLocTextBox, xyzLocTextBox})
        {
            if (box != null)
            {
                box.func_146178_a();
            }
        }
    }

    @Override
    protected void func_73869_a (char typedChar, int keyCode)
    {
        // Enter saves from any focus; save returns early on invalid input, leaving the editor
        // open.
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER)
        {
            save(null);
            return;
        }
        // Swallow the first key press when a new waypoint editor was opened by hotkey from another screen.
        if (openedWithHotkey && isNewWaypoint && openedFromGuiContext) {
            openedWithHotkey = false; //so function only gets ran once
            return;
        }

        // The first box that consumes the key ends handling, so the key does not reach the parent
        // as well.
        for (TextBox box : new TextBox[]{nameTextBox, xLocTextBox, yLocTextBox, zLocTextBox, xyzLocTextBox})
        {
            if (box != null && box.func_146201_a(typedChar, keyCode))
            {
                return;
            }
        }
        super.func_73869_a(typedChar, keyCode);
    }

    /**
     * Runs on every edit of the Y box; it only clears the sync checkbox when it is on.
     */
    private void setYTextBoxPressed ()
    {
        if (syncYCheckBox == null || !syncYCheckBox.getToggled())
        {
            return;
        }
        // Turning sync off here stops later X or Z edits from overwriting the Y typed by hand.
        syncYCheckBox.setToggled(false);
    }

    /**
     * Turning sync on recomputes Y at once; turning it off leaves Y as it is.
     */
    private void onSyncToggled ()
    {
        if (syncYCheckBox == null || !syncYCheckBox.getToggled())
        {
            return;
        }
        updateYTextBox();
    }

    /**
     * While sync is on, sets Y to one above the highest mapped block at the entered X and Z in the
     * primary slot's dimension.
     */
    private void updateYTextBox ()
    {
        if (syncYCheckBox == null || !syncYCheckBox.getToggled())
        {
            return;
        }

        // Any box that does not parse as an integer, such as an empty box or a lone "-", resets Y
        // to its starting value.
        if (!validTextBoxes(xLocTextBox, yLocTextBox, zLocTextBox))
        {
            yLocTextBox.func_146180_a(initialYValue.toString());
            return;
        }

        BlockPos blockPos = new BlockPos(
                Integer.parseInt(xLocTextBox.func_146179_b()),
                Integer.parseInt(yLocTextBox.func_146179_b()),
                Integer.parseInt(zLocTextBox.func_146179_b())
                );
        // The map type matches the minimap's current type and vertical slice, with the dimension
        // taken from the primary slot.
        MapType mapType = MapType.from(MiniMap.state().getMapType().name, MiniMap.state().getMapType().vSlice, DimensionHelper.getWorldKeyForName(primarySlot.getDimId()));
        // Height comes from stored map snapshot data; Integer.MIN_VALUE means no data exists for
        // that column.
        int mappedY = SnapshotBlockDataAccessor.INSTANCE.getTopY(blockPos.getX(), blockPos.getZ(), mapType);
        if (mappedY != Integer.MIN_VALUE)
        {
            // One above the top block, e.g. a top block at 63 gives Y 64.
            yLocTextBox.func_146180_a(Integer.toString(mappedY + 1));
            return;
        }

        yLocTextBox.func_146180_a(initialYValue.toString());
    }

    /**
     * True only when every given box parses as an int; out-of-range numbers fail as well.
     */
    private boolean validTextBoxes(TextBox... values) {
        for (TextBox value : values) {
            try {
                Integer.parseInt(value.func_146179_b());
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
