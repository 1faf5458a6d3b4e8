/*
 * Builds and draws one row of the waypoint manager list for a single waypoint, and sends every
 * user action on it to the WaypointSlotActions callbacks given at construction. init must run
 * first. It builds the horizontal layout and the hover tooltip. The layout holds a selection
 * checkbox, then the icon, distance and name, then either accept/decline buttons, an actions
 * drop-down or a row of image buttons. render then records the row geometry that
 * repositionElements, isMouseOver and dragging rely on, and draws the layout with an outline in
 * the waypoint colour. A click either opens the editor on a double click or records a drag start
 * point.
 */
package journeymap.client.ui.waypointmanager.waypoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.render.GlStateManager;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.BasicImageButton;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.dropdown.ActionsDropDownButton;
import journeymap.client.ui.component.dropdown.DropDownItem;
import journeymap.client.ui.component.dropdown.SelectableParent;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.Layout;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.ImagePopupButton;
import journeymap.client.ui.component.widgets.ColoredImageWidget;
import journeymap.client.ui.component.widgets.ColoredStringWidget;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.client.ui.option.SlotMetadata;
import journeymap.client.ui.waypointmanager.ManagerSlot;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.Vec3;

import org.jetbrains.annotations.NotNull;

public class WaypointSlot extends ManagerSlot implements SelectableParent {
    private final ClientWaypointImpl waypoint;
    private boolean selected = false;
    private boolean dragging = false;
    /**
     * Mouse position of the latest single click, kept as the start point for a drag.
     */
    public double dragX;
    public double dragY;
    private ToolTipMeta tooltips;
    /**
     * Distance in whole units, truncated, from the first position measured. Once set, both
     * distance getters return it unchanged.
     */
    private Integer distance;
    /**
     * Scientific notation with at most two fraction digits, used when the plain distance is too
     * wide. For example, 123456 formats as 1.23E5.
     */
    private final NumberFormat formatter = new DecimalFormat("0.##E0");
    private ActionsDropDownButton actionsButton;
    /**
     * Row origin and size from the latest render call. They stay zero until the first render, so
     * isMouseOver is false before then.
     */
    public int x;
    public int y;
    private int listWidth;
    private int itemHeight;
    /**
     * Callbacks and scope flags from the owning screen. Button presses, menu items and selection
     * changes are forwarded here.
     */
    protected final WaypointSlotActions actions;
    private LinearLayout layout;
    private CheckBox selectedCheckBox;
    public StringWidget name;
    public ColoredImageWidget icon;

    public WaypointSlot(ClientWaypointImpl waypoint, WaypointSlotActions actions) {
        this.waypoint = waypoint;
        this.actions = actions;
    }

    /**
     * Editing is refused only in read-only scope. This gates the edit and delete controls and
     * double-click editing.
     */
    protected boolean canEdit() {
        return !actions.isReadOnlyScope();
    }

    @Override
    public void repositionElements() {
        // Arranges the children, then centres the whole row in the rectangle stored by the last
        // render. layout is null until init has run.
        layout.arrangeElements();
        FrameLayout.centerInRectangle(layout, x, y, listWidth, itemHeight);
    }

    @Override
    public void init() {

        Boolean useActionsButton = JourneymapClient.getInstance().getWaypointProperties().useActionsButton.get();
        ScaledResolution sr = new ScaledResolution(Minecraft.func_71410_x(), Minecraft.func_71410_x().field_71443_c, Minecraft.func_71410_x().field_71440_d);
        // Without the actions button the row carries several image buttons, so the scale drops to
        // 80 percent when the resolution value is under 500. For example, 427 gives round(4.27 *
        // 0.8) = 3, so spacing is 3 and the name column is 90 wide.
        double widthMultiplier = useActionsButton ? 1 : (sr.func_78326_a() < 500 ? 0.8 : 1);
        int scale = (int) Math.round((sr.func_78326_a() / 100D) * widthMultiplier);
        int spacing = Math.min(scale, 7);
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        int nameTextWidth = 30 * scale;
        int size = 16;

        // The tooltip is built once here from the current waypoint state, so later changes show
        // only after init runs again.
        buildTooltips();
        // A waypoint with no group counts as being in an enabled group.
        boolean groupEnabled = waypoint.getGroup() == null || waypoint.getGroup().isEnabled();

        this.layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        LinearLayout contentLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        // The checkbox starts from the stored selection and sends every toggle back through
        // setSelected, which also informs the actions callback.
        selectedCheckBox = this.layout.addChild(new CheckBox("", selected, b -> setSelected(((CheckBox) b).getToggled())), LayoutSettings.defaults().alignVerticallyMiddle());
        selectedCheckBox.setDrawText(false);

        this.layout.addChild(contentLayout);

        this.icon = contentLayout.addChild(ColoredImageWidget.texture(size, size, TextureCache.getWaypointIcon(waypoint.getTextureResource()), size, size, waypoint.getIconRenderColor(), false),
            LayoutSettings.defaults().alignVerticallyMiddle());

        // The distance text is fixed here from the cached distance, so it shows the distance as
        // first measured.
        StringWidget dist = contentLayout.addChild(new ColoredStringWidget(new ChatComponentText(this.getDistanceString()), 50, font).alignLeft(), LayoutSettings.defaults().alignVerticallyMiddle());

        IChatComponent nameComponent;

        // In pending scope, a known source is prefixed to the name, giving text of the form
        // "source: name".
        if (actions.isPendingScope() && waypoint.getPendingFrom() != null) {
            nameComponent = new ChatComponentText(waypoint.getPendingFrom() + ": " + waypoint.getName());
        } else {
            nameComponent = new ChatComponentText(waypoint.getName());
        }

        name = contentLayout.addChild(new StringWidget(nameComponent, nameTextWidth, font).alignLeft(), LayoutSettings.defaults().alignVerticallyMiddle());

        // Pending rows get only accept and decline. Other rows follow the useActionsButton
        // property read at the top of init.
        if (actions.isPendingScope()) {
            buildPendingButtons(contentLayout, spacing);
        } else {
            if (useActionsButton) {
                buildActionsButton(contentLayout, groupEnabled);
            } else {
                buildButtonsLayout(contentLayout, spacing, groupEnabled);
            }
        }

        // Disabled waypoints and those outside the player's dimension keep their controls. Their
        // distance and name turn grey and are struck through unless the disableStrikeThrough
        // property is set.
        if (!waypoint.isEnabled() || !waypoint.isInPlayerDimension()) {
            ChatStyle style = new ChatStyle().func_150238_a(EnumChatFormatting.GRAY);

            if (!JourneymapClient.getInstance().getWaypointProperties().disableStrikeThrough.get()) {
                style = style.func_150225_c(true);
            }

            // Restyles the text components already built instead of creating new widgets.
            dist.setMessage(dist.getMessage().func_150259_f().func_150255_a(style));
            name.setMessage(name.getMessage().func_150259_f().func_150255_a(style));
        }

        // Runs last so the row is arranged after every child has been added.
        repositionElements();
    }

    private void buildButtonsLayout(LinearLayout layout, int spacing, boolean groupEnabled) {
        LinearLayout buttonsLayout;
        buttonsLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        // Rows in global scope, and waypoints that are global overlays, get no share button.
        boolean isGlobal = this.actions.isGlobalScope() || WaypointStore.getInstance().isGlobalOverlayWaypoint(waypoint.getGuid());
        boolean canEdit = canEdit();

        // Buttons are added left to right in this order. Teleport appears only when the callback
        // permits it for this waypoint.
        if (actions.isTeleportPermitted(this.waypoint)) {
            buttonsLayout.addChild(new BasicImageButton(14, 14, TextureCache.uiImage("teleport.png"), this::teleport, new ChatComponentTranslation("jm.waypoint.teleport.tooltip"))).setTexWidth(10).setTexHeight(10).setXOffset(2).setYOffset(2);
        }
        buttonsLayout.addChild(new BasicImageButton(14, 14, TextureCache.uiImage("pin.png"), this::goToMap, new ChatComponentTranslation("jm.waypoint.find.tooltip"))).setTexWidth(12).setTexHeight(12).setXOffset(1).setYOffset(1);


        if (actions.isShareEnabled() && !isGlobal) {
            buttonsLayout.addChild(new BasicImageButton(14, 14, TextureCache.uiImage("share.png"), this::share, new ChatComponentTranslation("jm.waypoint.share.tooltip"))).setTexWidth(10).setTexHeight(10).setXOffset(2).setYOffset(2);
        }

        // When the group is disabled, the tooltip explains that instead of offering the toggle,
        // and the button is disabled below.
        IChatComponent powerTooltip = groupEnabled ? getEnabledComponent(waypoint.isEnabled()) : new ChatComponentTranslation("jm.waypoint.enable_toggle.group_disabled.tooltip");

        // Tinted green while the waypoint is enabled and red while it is disabled.
        BasicImageButton powerButton = new BasicImageButton(14, 14,
            TextureCache.uiImage("power.png"),
            waypoint.isEnabled() ? 0x00FF00 : 0xFF0000,
            this::onEnable, powerTooltip);

        buttonsLayout.addChild(powerButton);
        powerButton.setTexWidth(12).setTexHeight(12).setXOffset(1).setYOffset(1);
        powerButton.setEnabled(groupEnabled);

        // The editor popup gets an empty result callback, so the row itself does nothing when the
        // popup closes.
        var editButton = buttonsLayout.addChild(new ImagePopupButton<>(14, 14, TextureCache.OPTIONS_SPRITE, new ChatComponentTranslation("jm.waypoint.edit_title"), () -> new WaypointEditor(waypoint), editedWaypoint -> {
        }));
        editButton.setTooltip(new String[]{Constants.getString("jm.waypoint.edit_title")});
        editButton.setEnabled(canEdit);

        // The property is read once while building. With confirmation on, the popup's result goes
        // to onDelete(boolean) and deletes only when true. With it off, pressing deletes at once.
        if (JourneymapClient.getInstance().getWaypointProperties().showDeleteConfirmation.get()) {
            var deleteButton = buttonsLayout.addChild(new ImagePopupButton<>(14, 14,
                TextureCache.X_OUTLINE_SPRITE, 0xFF0000,
                new ChatComponentTranslation("jm.waypoint.delete.label"),
                () -> new DeleteConfirmWaypointPopup(waypoint), this::onDelete));
            deleteButton.setTooltip(new String[]{Constants.getString("jm.waypoint.delete.label")});
            deleteButton.setEnabled(canEdit);

        } else {
            var deleteButton = buttonsLayout.addChild(new BasicImageButton(14, 14, TextureCache.uiImage("x_outline_icon.png"), 0xFF0000, b -> onDelete(true), new ChatComponentTranslation("jm.waypoint.delete.label")));
            deleteButton.setTexWidth(12).setTexHeight(12).setXOffset(1).setYOffset(1);
            deleteButton.setEnabled(canEdit);
        }

        LayoutSettings settings = LayoutSettings.defaults().alignVerticallyMiddle();

        layout.addChild(buttonsLayout, settings);
    }

    private void buildPendingButtons(LinearLayout layout, int spacing) {
        LinearLayout buttonsLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        buttonsLayout.addChild(new Button(50, 20, new ChatComponentTranslation("jm.waypoint.pending.accept"), b -> onAccept()));
        buttonsLayout.addChild(new Button(50, 20, new ChatComponentTranslation("jm.waypoint.pending.decline"), b -> onDecline()));
        layout.addChild(buttonsLayout, LayoutSettings.defaults().alignVerticallyMiddle());
    }

    /**
     * Pending decisions are sent as a one-element list holding this waypoint's guid: accept passes
     * true and decline passes false.
     */
    private void onAccept() {
        actions.onPendingAction(Arrays.asList(waypoint.getGuid()), true);
    }

    private void onDecline() {
        actions.onPendingAction(Arrays.asList(waypoint.getGuid()), false);
    }


    private void buildActionsButton(LinearLayout layout, boolean groupEnabled) {
        String actionsLabel = Constants.getString("jm.webmap.actions_title");
        // The drop-down's own press handler is empty. Each item carries its action, which runs
        // through setSelected(DropDownItem).
        this.actionsButton = new ActionsDropDownButton(actionsLabel, (b) -> {
        });

        this.actionsButton.setHeight(14);

        this.actionsButton.setItems(buildActionItems(groupEnabled));

        layout.addChild(actionsButton, LayoutSettings.defaults().alignVerticallyMiddle());
    }

    /**
     * Follows the same rules as the button row. Edit and delete appear only when editable,
     * teleport only when permitted and share only when not global. The enable toggle is disabled,
     * with an explanatory tooltip, when the group is disabled.
     */
    private ArrayList<DropDownItem> buildActionItems(boolean groupEnabled) {
        ArrayList<DropDownItem> items = new ArrayList<>();

        boolean isGlobal = this.actions.isGlobalScope() || WaypointStore.getInstance().isGlobalOverlayWaypoint(waypoint.getGuid());
        boolean canEdit = canEdit();

        if (canEdit) {
            items.add(new DropDownItem(this, "edit", Constants.getString("jm.waypoint.edit_label"), this::onEdit, new String[]{Constants.getString("jm.waypoint.edit_label.tooltip")}));
        }

        items.add(new DropDownItem(this, "pin", Constants.getString("jm.waypoint.find"), this::goToMap, new String[]{Constants.getString("jm.waypoint.find.tooltip")}));

        if (actions.isTeleportPermitted(this.waypoint)) {
            items.add(new DropDownItem(this, "teleport", Constants.getString("jm.waypoint.teleport"), this::teleport, new String[]{Constants.getString("jm.waypoint.teleport.tooltip")}));
        }

        if (actions.isShareEnabled() && !isGlobal) {
            items.add(new DropDownItem(this, "share", Constants.getString("jm.waypoint.share"), this::share, new String[]{Constants.getString("jm.waypoint.share.tooltip")}));
        }

        // The toggle label names the action rather than the state, so an enabled waypoint shows
        // the disable text.
        String enabledText = getEnabledComponent(waypoint.isEnabled()).func_150260_c();

        String tooltipText = groupEnabled ? enabledText : Constants.getString("jm.waypoint.enable_toggle.group_disabled.tooltip");

        DropDownItem enableItem = new DropDownItem(this, "enable", enabledText, this::onEnable, new String[]{tooltipText});
        enableItem.setEnabled(groupEnabled);
        items.add(enableItem);

        if (canEdit) {
            items.add(new DropDownItem(this, "delete", Constants.getString("jm.waypoint.delete.label"), this::onDelete, new String[]{Constants.getString("jm.waypoint.delete.label")}));
        }

        return items;
    }

    /**
     * Returns the action the toggle would take: true gives the disable text and false gives the
     * enable text.
     */
    private IChatComponent getEnabledComponent(boolean enabled) {
        return enabled
            ? new ChatComponentTranslation("jm.waypoint.disable_waypoint")
            : new ChatComponentTranslation("jm.waypoint.enable_waypoint");
    }

    private void onEnable(Button button) {
        // The label is computed from the state read before the toggle is forwarded to the
        // callback.
        button.setMessage(getEnabledComponent(waypoint.isEnabled()));
        actions.toggleEnabled(waypoint);
    }

    private void share(Button button) {
        actions.share(waypoint);
    }

    private void goToMap(Button button) {
        actions.showOnMap(waypoint);
    }

    private void teleport(Button button) {
        actions.teleport(waypoint);
    }

    private void onEdit(Button button) {
        actions.edit(waypoint);
    }

    private void onDelete(Button button) {
        // Read at press time, so a change to the property affects the next press. The popup's
        // close callback passes its boolean result to onDelete(boolean).
        if (JourneymapClient.getInstance().getWaypointProperties().showDeleteConfirmation.get()) {
            DeleteConfirmWaypointPopup deleteConfirm = new DeleteConfirmWaypointPopup(waypoint);
            deleteConfirm.setOnClosed(this::onDelete);
            deleteConfirm.display();
        } else {
            onDelete(true);
        }
    }

    /**
     * Deletes only on a true result, so a declined confirmation leaves the waypoint in place.
     */
    private void onDelete(boolean delete) {
        if (delete) {
            actions.delete(waypoint);
        }
    }

    public int getDistance() {
        // With nothing cached, this measures from the field_71439_g entity through getDistanceTo,
        // which also fills the cache.
        return distance == null ? getDistanceTo(Minecraft.func_71410_x().field_71439_g) : distance;
    }

    public int getDistanceTo(EntityPlayer player) {
        // Computed once as the straight-line distance from the player's coordinates to the
        // waypoint position, truncated to int. Later calls ignore the player argument and return
        // the cached value.
        if (distance == null) {
            distance = (int) Vec3.func_72443_a(player.field_70165_t, player.field_70163_u, player.field_70161_v).func_72438_d(this.waypoint.getPosition());
        }

        return distance;
    }

    private String getDistanceString() {
        String distance = String.valueOf(this.getDistance());
        int width = Minecraft.func_71410_x().field_71466_p.func_78256_a(distance);
        // A number wider than 40 switches to the scientific form. For example, 123456 becomes
        // 1.23e5 after lowercasing, and the format adds the unit to give 1.23e5m.
        if (width > 40) {
            distance = this.formatter.format(this.getDistance()).toLowerCase(Locale.ROOT);
        }
        return String.format("%sm", distance);
    }

    /**
     * Lines run in this order: the underlined aqua name, an optional description, a blank spacer,
     * then mod id, position, group and enabled flag.
     */
    private void buildTooltips() {
        List<String> tooltip = new ArrayList();
        tooltip.add(EnumChatFormatting.AQUA.toString() + EnumChatFormatting.UNDERLINE + this.waypoint.getName());
        String desc = this.waypoint.getDescription();
        if (desc != null && !desc.isEmpty()) {
            // A description starting with "jm." is treated as a translation key and looked up.
            // Other text is shown as written.
            String displayDesc = desc.startsWith("jm.") ? Constants.getString(desc) : desc;
            tooltip.add(EnumChatFormatting.WHITE + displayDesc);
        }

        tooltip.add("");
        tooltip.add(EnumChatFormatting.BLUE + Constants.getString("jm.waypoint.slot.mod_id", new Object[]{this.waypoint.getModId()}));
        tooltip.add(EnumChatFormatting.BLUE + Constants.getString("jm.waypoint.slot.pos", new Object[]{posToString(this.waypoint.getBlockPos())}));
        tooltip.add(EnumChatFormatting.GREEN + Constants.getString("jm.waypoint.slot.group", new Object[]{WaypointGroupStore.displayName(this.waypoint.getGroup())}));
        tooltip.add(EnumChatFormatting.GREEN + Constants.getString("jm.waypoint.slot.enabled", new Object[]{this.waypoint.isEnabled()}));
        this.tooltips = new ToolTipMeta(tooltip.toArray(new String[0]));
    }

    private static String posToString(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    @Override
    public Layout getLayout() {
        return this.layout;
    }

    @Override
    public int compareTo(@NotNull ManagerSlot o) {
        return 0;
    }

    @Override
    public Collection<SlotMetadata> getMetadata() {
        return null;
    }

    @Override
    public List<? extends Slot> getChildSlots(int listWidth, int columnWidth) {
        return null;
    }

    @Override
    public SlotMetadata getLastPressed() {
        return null;
    }

    @Override
    public SlotMetadata getCurrentTooltip() {
        // The array and AtomicBoolean let the lambda pass results out. The first hovered Button
        // ends the search and its wrapped lines replace the row tooltip. A hovered button with no
        // lines yields null, so the row tooltip is not returned then.
        ToolTipMeta[] buttonTooltip = new ToolTipMeta[1];
        AtomicBoolean overButton = new AtomicBoolean(false);

        layout.visitWidgets(widget -> {
            if (!overButton.get() && widget instanceof Button && ((Button) widget).isHovered()) {
                overButton.set(true);
                List<String> wrapped = ((Button) widget).getWrappedTooltip();

                if (wrapped != null && !wrapped.isEmpty()) {
                    buttonTooltip[0] = new ToolTipMeta(wrapped.toArray(new String[0]));
                }
            }
        });

        return overButton.get() ? buttonTooltip[0] : this.tooltips;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public int getColumnWidth() {
        return 0;
    }

    @Override
    public boolean contains(SlotMetadata slotMetadata) {
        return false;
    }

    @Override
    public void render(int slotIndex, int y, int x, int listWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {

        // The geometry is stored for isMouseOver, repositionElements and dragging, which have no
        // other source for it.
        this.y = y;
        this.x = x;
        this.listWidth = listWidth;
        this.itemHeight = itemHeight;
        RenderContext ctx = RenderBackends.get().context(null);

        // Regular slot background
        Integer color = isMouseOver ? backgroundHover : background;
        // Hovered rows draw fully opaque and others at 0.4. The outline later doubles this alpha.
        float alpha = isMouseOver ? 1f : 0.4F;
        // Focused rows skip the background fill. The fill and the content use listWidth - 4, while
        // isMouseOver uses the full width.
        if (!isFocused()) {
            DrawUtil.drawRectangle(ctx, x, y, listWidth - 4, itemHeight, color, alpha);
        }

        renderSlot(x, y, listWidth - 4, itemHeight, mouseX, mouseY, color, alpha, partialTicks);
    }

    /**
     * Draws a dragged copy of the row that shows only the icon and name at the given offsets. The
     * z translate of 100 lifts it above the list.
     */
    public void renderGhost(int xOffset, int yOffset, float partialTicks) {
        GlStateManager.translate(0, 0, 100);
        this.layout.setPosX(xOffset);
        this.layout.setPosY(yOffset);
        layout.visitWidgets(widget -> {

            renderGhost(widget, xOffset, yOffset, partialTicks);
        });
    }

    /**
     * Moves the icon to offset + 2 and the name to offset + 20, renders them, and restores each
     * widget's previous x so the normal row layout is unchanged. Other widgets are not drawn.
     */
    private void renderGhost(LayoutElement widget, int xOffset, int yOffset, float partialTicks) {
        int oldX = widget.getX();
        if (widget == icon) {
            widget.setPosX(xOffset + 2);
            widget.render(xOffset, yOffset, partialTicks);
        }

        if (widget == name) {
            widget.setPosX(xOffset + 20);
            widget.render(xOffset, yOffset, partialTicks);
        }
        widget.setPosX(oldX);
    }

    private void renderSlot(int x, int y, int listWidth, int itemHeight, int mouseX, int mouseY, int color, float alpha, float partialTicks) {
        // Content is inset 3 from the row's left edge. The outline below extends one unit outside
        // the row on each side.
        layout.setPosX(x + 3);
        layout.setPosY(y);
        layout.visitWidgets(widget -> {
            widget.render(mouseX, mouseY, partialTicks);
        });

        outline(x - 1, y - 1, listWidth + 1, itemHeight + 1, this.waypoint.getRenderColor(), alpha * 2);
    }


    @Override
    public boolean func_148278_a(int slotIndex, int mouseX, int mouseY, int mouseEvent, int relativeX, int relativeY) {
        // A double click is the same button pressed again within 250 ms.
        long clickTime = System.currentTimeMillis();
        this.doubleclick = clickTime - this.lastClickTime < 250L && this.lastClickButton == mouseEvent;
        // Opens the editor when editable and consumes the click. Resetting lastClickTime to 0
        // makes a third quick click start a new pair.
        if (this.doubleclick) {
            this.doubleclick = false;
            this.lastClickTime = 0L;

            if (canEdit()) {
                this.actions.edit(this.waypoint);
            }

            return true;
        } else {
            // A single click records its time, button and the drag start point, and returns false
            // so the list can handle it further.
            this.dragX = (double) mouseX;
            this.dragY = (double) mouseY;
            this.lastClickTime = clickTime;
            this.lastClickButton = mouseEvent;
            return false;
        }
    }

    public void updateDragging(int mouseX, int mouseY) {
        // Dragging starts only when the mouse is inside the stored row bounds, and it stays on
        // until setDragging(false) is called.
        if (!this.dragging) {
            this.dragging = this.isMouseOver(mouseX, mouseY);
        }

    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean isMouseOver(int mouseX, int mouseY) {
        // The bounds are half-open: with x 10 and width 200, mouseX 10 through 209 counts as over
        // the row.
        return mouseX >= this.x && mouseX < this.x + this.listWidth && mouseY >= this.y && mouseY < this.y + this.itemHeight;
    }

    public boolean isSelected() {
        return this.selected;
    }


    public void setSelected(boolean selected) {
        // The null check covers calls made before init has built the checkbox. Field and callback
        // are updated either way.
        if (selectedCheckBox != null) {
            selectedCheckBox.setToggled(selected);
        }

        this.selected = selected;
        this.actions.setSelected(waypoint, selected);
    }

    public boolean isDragging() {
        return dragging;
    }

    public @NotNull ClientWaypointImpl getWaypoint() {
        return waypoint;
    }

    @Override
    public void setSelected(DropDownItem item) {
        item.press();
    }
}
