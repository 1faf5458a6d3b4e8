/*
 * Carries one player's global-waypoint visibility choice from client to server: an id, whether
 * that id names a group, a disabled flag and a target user id. The two field constructors build it
 * for sending, encode writes the four fields in a fixed order, and the buffer constructor reads
 * them back in that same order, so the two must change together. handle acts only when the packet
 * arrives on the server side, passing the sender and the message to the server waypoint handler.
 */
package journeymap.common.network.packets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;

import journeymap.common.Journeymap;
import journeymap.common.helper.JMResourceLocation;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.Side;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * C2S: tells the server which id (or group) the player's global-waypoint visibility is scoped to,
 * plus a flag indicating whether visibility is disabled.
 *
 * {@code targetUserId} is optional; a null target is stored as an empty string.
 */
public class GlobalWaypointVisibilityPacket {

    public static final ResourceLocation CHANNEL = JMResourceLocation.fromNamespaceAndPath("journeymap", "global_wp_visibility");

    private final String id;
    private final boolean isGroup;
    private final boolean disabled;
    private final String targetUserId;

    /** Convenience constructor — no specific target user. */
    public GlobalWaypointVisibilityPacket(String id, boolean isGroup, boolean disabled) {
        // Delegates with an empty target rather than null, so encode always has a string to write.
        this(id, isGroup, disabled, "");
    }

    /** Full constructor with optional target user. */
    public GlobalWaypointVisibilityPacket(String id, boolean isGroup, boolean disabled, String targetUserId) {
        this.id = id;
        this.isGroup = isGroup;
        this.disabled = disabled;
        // Because null becomes empty, a receiver cannot tell a packet built with no target from
        // one built with an explicit empty target.
        this.targetUserId = targetUserId == null ? "" : targetUserId;
    }

    public GlobalWaypointVisibilityPacket(PacketBuffer buf) {
        try {
            // Read order mirrors encode: id, isGroup, disabled, targetUserId; reordering either
            // side would shift every later field.
            this.id = buf.func_150789_c(Short.MAX_VALUE);
            this.isGroup = buf.readBoolean();
            this.disabled = buf.readBoolean();
            this.targetUserId = buf.func_150789_c(Short.MAX_VALUE);
        } catch (IOException e) {
            // The checked IOException is rethrown as Netty's unchecked DecoderException, so
            // decoding fails instead of returning a packet.
            throw new DecoderException(e);
        }
    }

    public String getId() { return id; }
    public boolean isGroup() { return isGroup; }
    public boolean isDisabled() { return disabled; }
    public String getTargetUserId() { return targetUserId; }

    public void encode(PacketBuffer buf) {
        try {
            buf.func_150785_a(id);
            buf.writeBoolean(isGroup);
            buf.writeBoolean(disabled);
            buf.func_150785_a(targetUserId);
        } catch (Throwable t) {
            Journeymap.getLogger().error("[encode] Failed to write GlobalWaypointVisibilityPacket: " + t);
        }
    }

    public static void handle(PacketContext<GlobalWaypointVisibilityPacket> ctx) {
        // A copy received on the client is ignored; on the server ctx.sender() identifies the
        // player the choice belongs to.
        if (Side.SERVER.equals(ctx.side())) {
            Journeymap.getInstance().getServerWaypointHandler().onGlobalWaypointVisibility(ctx.sender(), ctx.message());
        }
    }
}
