/*
 * Lets the player edit two waypoint-sharing flags and pick which listed players are blocked, then
 * sends the changes to the server on save. The constructor snapshots the blocked UUIDs from the
 * cached settings response. func_73866_w_ rebuilds every widget and pre-checks each player slot
 * from that snapshot. save compares each slot against the same snapshot and sends one block or
 * unblock message for each difference only. The player panel is never added to the layout, so this
 * class positions it, draws it and forwards mouse input to it by hand.
 */
package journeymap.client.ui.waypointmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import journeymap.client.JourneymapClient;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.ColoredStringWidget;
import journeymap.client.ui.waypointmanager.notification.BlockedUserSlot;
import journeymap.client.ui.waypointmanager.notification.NotificationPanel;
import journeymap.common.network.handler.ClientPacketHandler;
import journeymap.common.network.packets.WaypointSettingsResponsePacket;
import journeymap.common.network.packets.WaypointShareTargetsResponsePacket;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

/**
 * Popup for editing waypoint sync settings and blocked users.
 * Owns its own NotificationPanel, built from the constructor's targets and the cached block list.
 */
public class WaypointPendingSettingsPopup extends PopupButtonScreen<Boolean>
{
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    private final List<WaypointShareTargetsResponsePacket.PlayerEntry> targets;
    /**
     * Filled once in the constructor and never refreshed, so when func_73866_w_ runs again (for
     * example on a screen resize) the slots are re-checked from this snapshot and any unsaved
     * toggles are lost.
     */
    private final Set<String> initiallyBlockedUuids;

    private CheckBox acceptSharesCheckBox;
    private CheckBox chatNotificationsCheckBox;
    private NotificationPanel<BlockedUserSlot> playerPanel;
    private List<BlockedUserSlot> playerSlots;
    /**
     * Reserves a 200x90 gap in the layout; the panel itself is drawn over this spacer's position.
     */
    private SpacerElement playerPanelSpacer;

    public WaypointPendingSettingsPopup(List<WaypointShareTargetsResponsePacket.PlayerEntry> targets)
    {
        super(new ChatComponentTranslation("jm.waypoint.settings.title"));
        this.targets = targets;

        // Snapshot which UUIDs are blocked at construction time
        this.initiallyBlockedUuids = new HashSet<>();
        // With no cached response yet the snapshot stays empty, so every slot starts unchecked and
        // any slot checked at save time is sent as a block.
        WaypointSettingsResponsePacket cached = ClientPacketHandler.getLastSettingsResponse();
        if (cached != null)
        {
            for (WaypointSettingsResponsePacket.BlockedEntry entry : cached.getBlockedUsers())
            {
                initiallyBlockedUuids.add(entry.uuid());
            }
        }

        this.setOnClosed(r -> {}); // no-op close handler
    }

    @Override
    protected void repositionElements()
    {
        // Arranging and centering must finish first: the spacer only has its final coordinates
        // after the centering call, and the panel copies them.
        layout.arrangeElements();
        FrameLayout.centerInRectangle(layout, 0, 0, field_146294_l, field_146295_m);
        if (playerPanel != null && playerPanelSpacer != null)
        {
            playerPanel.updateSize(200, 90, playerPanelSpacer.getX(), playerPanelSpacer.getY());
            playerPanel.repositionSlots();
        }
        // Re-clamp the scroll position to the panel's new bounds
        if (playerPanel != null && playerSlots != null && !playerSlots.isEmpty())
        {
            playerPanel.func_148145_f(0);
        }
    }

    @Override
    public void func_73866_w_()
    {
        // Clears earlier widgets so that a repeated init does not register duplicates.
        clearRenderables();

        // Read current state from cache
        WaypointSettingsResponsePacket cached = ClientPacketHandler.getLastSettingsResponse();
        // Without a cached response, both checkboxes start unchecked.
        boolean acceptShares = cached != null && cached.isAcceptShares();
        boolean chatNotifications = cached != null && cached.isChatNotifications();

        layout.defaultChildLayoutSetting()
            .alignHorizontallyLeft();

        // The title is rendered as a 200-wide aqua, underlined string in its own centered row.
        LinearLayout linearLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        linearLayout.addChild(new ColoredStringWidget(this.title.func_150259_f().func_150255_a(
                new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), 200, this.fontRenderer));
        layout.addChild(linearLayout, LayoutSettings.defaults().alignHorizontallyCenter());

        // Checkboxes use a no-op listener; state is read back explicitly in save()
        acceptSharesCheckBox = new CheckBox(
            new ChatComponentTranslation("jm.waypoint.settings.accept_shares").func_150260_c(),
            acceptShares, checkBox -> {});
        chatNotificationsCheckBox = new CheckBox(
            new ChatComponentTranslation("jm.waypoint.settings.chat_notifications").func_150260_c(),
            chatNotifications, checkBox -> {});

        layout.addChild(acceptSharesCheckBox);
        layout.addChild(chatNotificationsCheckBox);

        // Blocked users section
        LinearLayout blockedUsersRow = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        blockedUsersRow.addChild(new ColoredStringWidget(
            new ChatComponentTranslation("jm.waypoint.settings.blocked_users").func_150259_f().func_150255_a(
                new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)), 200, this.fontRenderer));
        layout.addChild(blockedUsersRow, LayoutSettings.defaults().alignHorizontallyCenter());

        // Build slots from targets — initiallyBlockedUuids was snapshotted in the constructor
        playerSlots = buildSlots();

        // Create the panel directly here
        playerPanel = new NotificationPanel<>(field_146297_k, 200, 90, 20);
        playerPanelSpacer = new SpacerElement(200, 90);
        layout.addChild(playerPanelSpacer, LayoutSettings.defaults().alignHorizontallyCenter());

        // When there are no targets, a centered hint is added below the empty panel space.
        if (playerSlots.isEmpty())
        {
            WrappedTextWidget emptyText = new WrappedTextWidget(
                new ChatComponentTranslation("jm.waypoint.settings.blocked_users.empty"), this.fontRenderer)
                .setMaxWidth(200).setCentered(true);
            layout.addChild(emptyText, LayoutSettings.defaults().alignHorizontallyCenter());
        }

        // Save + Cancel bottom buttons
        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        // Each button is as wide as its label text plus 14 pixels of padding.
        bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(
            new ChatComponentTranslation("jm.waypoint.save").func_150254_d()) + 14, 20,
            new ChatComponentTranslation("jm.waypoint.save"), btn -> save()));
        bottomButtons.addChild(new Button(this.fontRenderer.func_78256_a(
            GUI_CANCEL.func_150254_d()) + 14, 20, GUI_CANCEL, btn -> this.func_146281_b()));
        layout.addChild(bottomButtons, LayoutSettings.defaults().alignHorizontallyCenter());

        // Only layout children are registered here; the panel is not among them, hence the
        // explicit drawing and input forwarding below.
        layout.visitWidgets(this::addRenderable);

        // Now populate the panel directly with generated slots
        playerPanel.setSlots(playerSlots);
        if (!playerSlots.isEmpty())
        {
            playerPanel.initSlots();
            // Pre-check slots whose UUIDs are in initiallyBlockedUuids
            for (BlockedUserSlot slot : playerSlots)
            {
                slot.setChecked(initiallyBlockedUuids.contains(slot.getUuid()));
            }
        }

        // Runs last so the panel is placed over the spacer's final centered position.
        repositionElements();
    }

    /**
     * Build BlockedUserSlots from the targets list.
     */
    private List<BlockedUserSlot> buildSlots()
    {
        List<BlockedUserSlot> list = new ArrayList<>();
        for (WaypointShareTargetsResponsePacket.PlayerEntry entry : targets)
        {
            list.add(new BlockedUserSlot(entry.uuid(), entry.displayName()));
        }
        return list;
    }

    private void save()
    {
        boolean acceptShares = acceptSharesCheckBox.getToggled();
        boolean chatNotifications = chatNotificationsCheckBox.getToggled();

        // The two flags are always sent, even if they did not change.
        JourneymapClient.getInstance().getDispatcher().sendWaypointSettingsUpdate(acceptShares, chatNotifications);

        if (playerPanel != null)
        {
            // Reads the slots back from the panel rather than from the playerSlots field.
            List<BlockedUserSlot> currentSlots = playerPanel.getRootSlots();
            for (BlockedUserSlot slot : currentSlots)
            {
                boolean wasBlocked = initiallyBlockedUuids.contains(slot.getUuid());
                boolean isBlocked = slot.isChecked();
                // Only changes are sent: for example, if UUID A was blocked and is now unchecked,
                // sendWaypointBlockUser(A, false) goes out, while an unchanged UUID B sends
                // nothing.
                if (wasBlocked != isBlocked)
                {
                    JourneymapClient.getInstance().getDispatcher().sendWaypointBlockUser(slot.getUuid(), isBlocked);
                }
            }
        }

        // Update cache immediately with the new settings so readers see them
        // without waiting for the server response.
        WaypointSettingsResponsePacket cached = ClientPacketHandler.getLastSettingsResponse();
        // Only the two flags change in the cache; the blocked list is copied over from the
        // previous cache entry (or left empty), so block changes show up only after the settings
        // request below is answered.
        List<WaypointSettingsResponsePacket.BlockedEntry> blocked = cached != null
            ? cached.getBlockedUsers() : Collections.emptyList();
        ClientPacketHandler.setLastSettingsResponse(
            new WaypointSettingsResponsePacket(acceptShares, chatNotifications, blocked));

        JourneymapClient.getInstance().getDispatcher().sendWaypointSettingsRequest();
        // Closes with true; the close handler set in the constructor ignores the value.
        this.setResponseAndClose(true);
    }

    @Override
    public void renderPopupScreen(int mouseX, int mouseY, float partialTicks)
    {
        this.renderLayoutElements(mouseX, mouseY, partialTicks);

        if (playerPanel == null) return;

        playerPanel.func_148128_a(mouseX, mouseY, partialTicks);

        // The panel's last tooltip is shown only after the mouse has been over the panel longer
        // than hoverDelay milliseconds, and it is drawn 15 pixels below the cursor.
        if (playerPanel.isMouseOver(mouseX, mouseY) && playerPanel.lastTooltip != null &&
            System.currentTimeMillis() - playerPanel.lastTooltipTime > playerPanel.hoverDelay)
        {
            this.func_146283_a(Arrays.asList(playerPanel.lastTooltip), mouseX, mouseY + 15);
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton)
    {
        // The normal screen handling runs first, then the panel gets the same click so that its
        // slots can toggle.
        super.func_73864_a(mouseX, mouseY, mouseButton);
        if (playerPanel != null)
        {
            playerPanel.mouseClicked(mouseX, mouseY, mouseButton);
        }
    }

    @Override
    public void func_146274_d()
    {
        super.func_146274_d();
        if (playerPanel != null)
        {
            playerPanel.handleMouseInput();
        }
    }
}
