/*
 * Links the shared packet registry to Forge's SimpleNetworkWrapper. Outgoing packets are found by
 * class, encoded to bytes by their container's encoder and sent as a CoreMessage tagged with the
 * container's identifier string. Incoming messages are matched back to a container by that string,
 * then decoded and handled on the server or client thread. The constructor publishes the instance
 * in INSTANCE, which CoreMessage.Handler reads, so a transport must exist before messages arrive,
 * and init must run to register the message types.
 */
package journeymap.forge.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import journeymap.common.network.core.Constants;
import journeymap.common.network.core.PacketContainer;
import journeymap.common.network.core.PacketContext;
import journeymap.common.network.core.PacketRegistrationHandler;
import journeymap.common.network.core.RegistrationException;
import journeymap.common.network.core.Side;
import journeymap.common.util.ServerThreadExecutor;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.PacketBuffer;

/**
 * Simple packet dispatch for Forge 1.7.10. Packets are encoded into {@link io.netty.buffer.ByteBuf}s using the
 * containers registered with {@link PacketRegistrationHandler} and wrapped in a single {@link CoreMessage} for
 * transport. Inbound packets are decoded and forwarded to the handler supplied at registration time.
 */
public class ForgeNetworkTransport extends PacketRegistrationHandler
{
    /**
     * One channel named journeymap, created when the class loads and shared by every instance.
     */
    private static final SimpleNetworkWrapper CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel("journeymap");

    public static ForgeNetworkTransport INSTANCE;

    /**
     * Maps identifier strings to containers for inbound lookup; outbound sends use PACKET_MAP,
     * keyed by packet class, instead.
     */
    private final Map<String, PacketContainer<?>> byId = new HashMap<>();

    public ForgeNetworkTransport(Side side)
    {
        super(side);
        INSTANCE = this;
    }

    public void init()
    {
        // The same message class is registered twice with different discriminators, 0 handled on
        // the server and 1 on the client, so a single CoreMessage type travels in both directions.
        CHANNEL.registerMessage(CoreMessage.Handler.class, CoreMessage.class, 0, cpw.mods.fml.relauncher.Side.SERVER);
        CHANNEL.registerMessage(CoreMessage.Handler.class, CoreMessage.class, 1, cpw.mods.fml.relauncher.Side.CLIENT);
    }

    @Override
    protected <T> void registerPacket(PacketContainer<T> container)
    {
        // A later container with the same identifier string replaces the earlier one.
        byId.put(container.packetIdentifier().toString(), container);
    }

    @Override
    public <T> void sendToServer(T packet, boolean ignoreCheck)
    {
        PacketContainer<T> container = lookup(packet);
        CHANNEL.sendToServer(new CoreMessage(container.packetIdentifier().toString(), encode(container, packet)));
    }

    @Override
    public <T> void sendToClient(T packet, EntityPlayerMP player, boolean ignoreCheck)
    {
        PacketContainer<T> container = lookup(packet);
        CHANNEL.sendTo(new CoreMessage(container.packetIdentifier().toString(), encode(container, packet)), player);
    }

    void receive(CoreMessage message, MessageContext ctx)
    {
        final PacketContainer<?> container = byId.get(message.getPacketId());
        // An unknown id is logged and the message is dropped without being decoded.
        if (container == null)
        {
            Constants.LOG.warn("[JourneyMap] Received packet for unregistered id: {}", message.getPacketId());
            return;
        }

        byte[] payload = message.getPayload();
        // Ensure handlers run on the correct logical thread.
        if (ctx.side.isServer())
        {
            // The sender is read here, before scheduling, and captured in the task.
            final EntityPlayerMP sender = ctx.getServerHandler().field_147369_b;
            ServerThreadExecutor.schedule(() -> dispatch(container, payload, sender, Side.SERVER));
        }
        else
        {
            // Client-side packets have no sender player.
            ClientThreadExecutor.schedule(() -> dispatch(container, payload, null, Side.CLIENT));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> void dispatch(PacketContainer<T> container, byte[] payload, EntityPlayerMP sender, Side side)
    {
        // Wraps the received array without copying; the decoder reads from its start.
        PacketBuffer buffer = new PacketBuffer(Unpooled.wrappedBuffer(payload));
        T message = container.decoder().apply(buffer);
        container.handler().accept(new PacketContext<>(sender, message, side));
    }

    private <T> byte[] encode(PacketContainer<T> container, T packet)
    {
        PacketBuffer buffer = new PacketBuffer(Unpooled.buffer());
        container.encoder().accept(packet, buffer);
        // Copies only the readable bytes the encoder wrote, so the array length equals the encoded
        // size.
        byte[] out = new byte[buffer.readableBytes()];
        buffer.readBytes(out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private <T> PacketContainer<T> lookup(T packet)
    {
        // Lookup uses the exact runtime class, so an instance of an unregistered subclass throws
        // RegistrationException.
        PacketContainer<T> container = (PacketContainer<T>) PACKET_MAP.get(packet.getClass());
        if (container == null) throw new RegistrationException("No JourneyMap packet registered for " + packet.getClass().getName());
        return container;
    }
}
