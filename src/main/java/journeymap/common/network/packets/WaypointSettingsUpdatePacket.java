/*
 * Carries a player's two share toggles from client to server as a pair of booleans. Encode writes
 * acceptShares and then chatNotifications, and the buffer constructor reads them in that order.
 * Handle forwards the values, with the sending player, to the server waypoint handler only on the
 * server side.
 */
package journeymap.common.network.packets;

import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * Client → server. Carries the per-player share preferences (the incoming share-acceptance
 * toggle and the incoming chat-notification toggle).
 */
public class WaypointSettingsUpdatePacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "waypoint_settings_update");

    private final boolean acceptShares;
    private final boolean chatNotifications;

    public WaypointSettingsUpdatePacket(boolean acceptShares, boolean chatNotifications) {
        this.acceptShares = acceptShares;
        this.chatNotifications = chatNotifications;
    }

    /** Decoder — wire layout: {@code acceptShares (bool)}, {@code chatNotifications (bool)}.
        Symmetrical with {@link #encode(PacketBuffer)}. */
    public WaypointSettingsUpdatePacket(PacketBuffer buf) {
        // Read order matters. Swapping these two lines would silently exchange the settings,
        // because both are single booleans with nothing on the wire to tell them apart.
        this.acceptShares = buf.readBoolean();
        this.chatNotifications = buf.readBoolean();
    }

    public boolean isAcceptShares() {
        return acceptShares;
    }

    public boolean isChatNotifications() {
        return chatNotifications;
    }

    public void encode(PacketBuffer buf) {
        buf.writeBoolean(acceptShares);
        buf.writeBoolean(chatNotifications);
    }

    public static void handle(PacketContext<WaypointSettingsUpdatePacket> ctx) {
        if (Side.SERVER.equals(ctx.side())) {
            Journeymap.getInstance().getServerWaypointHandler().onSettingsUpdate(ctx.sender(), ctx.message());
        }
    }
}
