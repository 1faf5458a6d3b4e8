/*
 * Base for one side's transport. Each register call wraps the decoder, encoder and handler in a
 * PacketContainer and files it by message class. It then hands the container to the subclass,
 * which also supplies sending to the server or to a client. The side is fixed at construction.
 */
package journeymap.common.network.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

/**
 * The packet registry a transport extends. {@link #register} fills PACKET_MAP (used when sending)
 * before the transport's own {@link #registerPacket} (used when receiving).
 */
public abstract class PacketRegistrationHandler {
    protected final Map<Class<?>, PacketContainer<?>> PACKET_MAP = new HashMap<>();
    protected final Side side;

    protected PacketRegistrationHandler(Side side) {
        this.side = side;
    }

    public <T> void register(ResourceLocation id, Class<T> type, Function<PacketBuffer, T> decoder,
                             BiConsumer<T, PacketBuffer> encoder, Consumer<PacketContext<T>> handler) {
        PacketContainer<T> container = new PacketContainer<>(id, type, decoder, encoder, handler);
        // Keyed by message class, so registering a class again overwrites its earlier container
        // here.
        PACKET_MAP.put(type, container);
        registerPacket(container);
    }

    protected abstract <T> void registerPacket(PacketContainer<T> container);

    public abstract <T> void sendToServer(T packet, boolean ignoreCheck);

    public abstract <T> void sendToClient(T packet, EntityPlayerMP player, boolean ignoreCheck);
}
