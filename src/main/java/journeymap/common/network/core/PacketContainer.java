package journeymap.common.network.core;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * One registered packet type: its wire id, its class, and how it is decoded, encoded and handled.
 */
public record PacketContainer<T>(ResourceLocation packetIdentifier,
                                 Class<T> messageType,
                                 Function<PacketBuffer, T> decoder,
                                 BiConsumer<T, PacketBuffer> encoder,
                                 Consumer<PacketContext<T>> handler) {
}
