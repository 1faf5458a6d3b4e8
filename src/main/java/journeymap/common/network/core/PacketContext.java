package journeymap.common.network.core;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * A received packet with the side it arrived on; the sender is null on the client.
 */
public record PacketContext<T>(EntityPlayerMP sender, T message, Side side) {
}
