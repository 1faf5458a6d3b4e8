/*
 * One row in a pending-waypoint list, showing a checkbox, the waypoint name, who shared it, and
 * accept and decline icon buttons. A transient row handles accept locally by saving the waypoint
 * for the player's own scope and then running an optional callback. A non-transient row sends the
 * waypoint's GUID with an accept or decline flag through the client dispatcher. init must run
 * before render or setChecked, since it creates the layout children and checkBox. render records
 * the row bounds on each call, and repositionElements later centres the layout within them.
 */
package journeymap.client.ui.waypointmanager.notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.BasicImageButton;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.Layout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.widgets.ColoredStringWidget;
import journeymap.client.ui.option.SlotMetadata;
import journeymap.client.ui.waypointmanager.ManagerSlot;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.EnumChatFormatting;

import org.jetbrains.annotations.NotNull;

/**
 * Slot for a pending waypoint. Supports both server-side pending waypoints
 * and transient (in-memory) shares that are only stored for the local player.
 */
public class PendingWaypointSlot extends ManagerSlot {
    /**
     * Pixel sizes used by render to pin the two action buttons to the right edge of the row.
     */
    private static final int ACTION_BUTTON_SIZE = 14;
    private static final int ACTION_BUTTON_GAP = 3;
    private static final int RIGHT_PADDING = 4;

    private LinearLayout layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
    private final WaypointImpl waypoint;
    private final boolean transientSlot;
    private final String transientDisplaySender;
    /**
     * May be null. When set, it runs after a transient row is accepted or declined and is never
     * used for server rows.
     */
    private final Runnable onTransientHandled;
    private CheckBox checkBox;
    private BasicImageButton acceptButton;
    private BasicImageButton declineButton;
    /**
     * Mirrors the checkbox. onChecked updates it on clicks, and setChecked updates both.
     */
    private boolean checked = false;
    private ManagerSlot.ToolTipMeta tooltip;
    /**
     * Row bounds copied from the latest render call. They stay 0 until the first render, so
     * repositionElements before that centres within an empty rectangle.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Server-backed row with no sender override and no callback.
     */
    public PendingWaypointSlot(WaypointImpl waypoint) {
        this(waypoint, false, null, null);
    }

    /**
     * Transient row without a callback: accept still saves, but nothing else is told the row was
     * handled.
     */
    public PendingWaypointSlot(WaypointImpl waypoint, boolean transientSlot, String transientDisplaySender) {
        this(waypoint, transientSlot, transientDisplaySender, null);
    }

    public PendingWaypointSlot(WaypointImpl waypoint, boolean transientSlot, String transientDisplaySender,
                               Runnable onTransientHandled) {
        this.waypoint = waypoint;
        this.transientSlot = transientSlot;
        this.transientDisplaySender = transientDisplaySender;
        this.onTransientHandled = onTransientHandled;
    }

    public boolean isTransient() {
        return transientSlot;
    }

    @Override
    public void repositionElements() {
        this.layout.arrangeElements();
        FrameLayout.centerInRectangle(this.layout, x, y, width, height);
    }

    @Override
    public void init() {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        tooltip = buildTooltipMeta();

        checkBox = this.layout.addChild(new CheckBox("", false, this::onChecked), LayoutSettings.defaults().alignVerticallyMiddle());
        layout.addChild(new ColoredStringWidget(new ChatComponentText(waypoint.getName()), 110, font).alignLeft(), LayoutSettings.defaults().alignVerticallyMiddle());
        // Transient rows show the chat prefix string followed by the sender, or the prefix alone
        // if the sender is null. Other rows use getPendingFrom, or an empty string if it is null.
        String from = transientSlot
            ? Constants.getString("jm.common.share.chat.prefix") + (transientDisplaySender != null ? transientDisplaySender : "")
            : (waypoint.getPendingFrom() != null ? waypoint.getPendingFrom() : "");
        layout.addChild(new ColoredStringWidget(new ChatComponentText(from), 55, font).alignLeft(), LayoutSettings.defaults().alignVerticallyMiddle());

        // A 14x14 button holding a 12x12 icon offset by 1,1, which leaves a 1 px border on every
        // side.
        acceptButton = new BasicImageButton(ACTION_BUTTON_SIZE, ACTION_BUTTON_SIZE,
            TextureCache.uiImage("check_outline_icon.png"), 0x00FF00,
            b -> onAcceptRow(), new ChatComponentTranslation("jm.waypoint.pending.accept"))
            .setTexWidth(12).setTexHeight(12).setXOffset(1).setYOffset(1);
        layout.addChild(acceptButton, LayoutSettings.defaults().alignVerticallyMiddle());

        declineButton = new BasicImageButton(ACTION_BUTTON_SIZE, ACTION_BUTTON_SIZE,
            TextureCache.uiImage("x_outline_icon.png"), 0xFF0000,
            b -> onDeclineRow(), new ChatComponentTranslation("jm.waypoint.pending.decline"))
            .setTexWidth(12).setTexHeight(12).setXOffset(1).setYOffset(1);
        layout.addChild(declineButton, LayoutSettings.defaults().alignVerticallyMiddle());

        // Arranges once at creation; until render supplies real bounds, the positions here are
        // provisional.
        repositionElements();
    }

    private void onAcceptRow() {
        if (transientSlot) {
            // Only a ClientWaypointImpl is saved. Any other transient waypoint skips the save but
            // still runs the callback.
            if (waypoint instanceof ClientWaypointImpl) {
                ClientWaypointImpl client = (ClientWaypointImpl) waypoint;
                String resolved = WaypointGroupStore.getInstance()
                    .resolveGroupIdOrDefault(client.getGroupId());
                // The group id is replaced only when the store resolves it to a different id, for
                // example when the store falls back to its default group.
                if (!resolved.equals(client.getGroupId())) {
                    client.setGroupId(resolved);
                }
                WaypointStore.getInstance().save(client, true, WaypointScope.self());
            }
            if (onTransientHandled != null) {
                onTransientHandled.run();
            }
        } else {
            // Sends a one-element GUID list with true for accept. Nothing local changes in this
            // row.
            JourneymapClient.getInstance().getDispatcher().sendWaypointPendingAction(
                Collections.singletonList(waypoint.getGuid()), true);
        }
    }

    private void onDeclineRow() {
        // Declining a transient row stores nothing; only the callback runs.
        if (transientSlot) {
            if (onTransientHandled != null) {
                onTransientHandled.run();
            }
        } else {
            JourneymapClient.getInstance().getDispatcher().sendWaypointPendingAction(
                Collections.singletonList(waypoint.getGuid()), false);
        }
    }

    /**
     * Built once in init, so the four lines (name, dimension, position, sender) reflect the
     * waypoint as it was at that time.
     */
    private ManagerSlot.ToolTipMeta buildTooltipMeta() {
        BlockPos pos = waypoint.getBlockPos();
        ArrayList<String> list = new ArrayList<>();
        list.add(makeTooltipLine(Constants.getString("jm.common.waypoint.notification.name.label"), waypoint.getName()));
        list.add(makeTooltipLine(Constants.getString("jm.common.waypoint.notification.dim.label"), waypoint.getPrimaryDimension()));
        // For example, a position of (10, 64, -3) gives "[x:10, y:64, z:-3]".
        list.add(makeTooltipLine(Constants.getString("jm.common.waypoint.notification.block.label"),
            "[x:" + pos.getX() + ", y:" + pos.getY() + ", z:" + pos.getZ() + "]"));
        String from = transientSlot
            ? Constants.getString("jm.common.share.chat.prefix") + (transientDisplaySender != null ? transientDisplaySender : "")
            : (waypoint.getPendingFrom() != null ? waypoint.getPendingFrom() : "");
        list.add(makeTooltipLine(Constants.getString("jm.common.waypoint.notification.shared_by.label"), from));
        return new ManagerSlot.ToolTipMeta(list);
    }

    private String makeTooltipLine(String key, String value) {
        // RESET clears the aqua underline after the key, so only the value is drawn in green.
        return EnumChatFormatting.AQUA.toString() + EnumChatFormatting.UNDERLINE + key + EnumChatFormatting.RESET +
            " " + EnumChatFormatting.GREEN + value;
    }

    private void onChecked(Button button) {
        checked = ((CheckBox)button).getToggled();
    }

    @Override
    public Layout getLayout() {
        return layout;
    }

    public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        this.x = x;
        this.y = y;
        this.width = rowWidth;
        this.height = itemHeight;
        layout.setPosX(x + 3);
        // The row content is centred vertically. For example, with itemHeight 20 and a layout
        // height of 14, the layout sits at y+3. Math.max keeps a taller layout from starting above
        // the row.
        layout.setPosY(y + Math.max(0, (itemHeight - layout.getHeight()) / 2));
        layout.arrangeElements();

        if (acceptButton != null && declineButton != null) {
            // The background is drawn rowWidth-5 wide, so its right edge is x+rowWidth-5. For
            // example, with x=0 and rowWidth=200: outlineRight=195, decline x=195-4-14=177, and
            // accept x=177-3-14=160. With itemHeight 20, buttonY=y+3.
            int outlineRight = x + rowWidth - 5;
            int buttonY = y + (itemHeight - ACTION_BUTTON_SIZE) / 2;
            // These positions are set after arrangeElements, so they override whatever the layout
            // assigned to the buttons on every frame.
            declineButton.setPosX(outlineRight - RIGHT_PADDING - ACTION_BUTTON_SIZE);
            declineButton.setPosY(buttonY);
            acceptButton.setPosX(declineButton.getX() - ACTION_BUTTON_GAP - ACTION_BUTTON_SIZE);
            acceptButton.setPosY(buttonY);
        }

        RenderContext ctx = RenderBackends.get().context(null);
        // The translucent background and grey outline are drawn before the widgets, so the widgets
        // appear on top.
        DrawUtil.drawRectangle(ctx, x, y, rowWidth - 5, itemHeight, 0, 0.25f);
        outline(x, y, rowWidth - 5, itemHeight, 0xC0C0C0, 0.25f);
        layout.visitWidgets(widget -> widget.render(mouseX, mouseY, partialTicks));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Requires init first, since checkBox is created there.
        checkBox.setToggled(checked);
    }

    public WaypointImpl getWaypoint() {
        return waypoint;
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
        // The row tooltip is withheld while any Button in the row is hovered. AtomicBoolean is
        // used because the lambda cannot assign a local variable.
        AtomicBoolean showTooltip = new AtomicBoolean(true);
        layout.visitWidgets(widget -> {
            if (widget instanceof Button) {
                if (((Button) widget).isHovered()) {
                    showTooltip.set(false);
                }
            }
        });
        return showTooltip.get() ? tooltip : null;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean contains(SlotMetadata slotMetadata) {
        return false;
    }

    @Override
    public int compareTo(@NotNull ManagerSlot o) {
        return 0;
    }
}
