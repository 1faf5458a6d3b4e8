// Stand-in for Forge Mod Loader (FML) 1.7.10: a message channel between the client and the integrated server in one JVM. Each message is
// written to bytes and read back into a new instance, as it would cross a real connection.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;

public class SimpleNetworkWrapper {
    private final String name;
    private final Map<Side, Map<Class<?>, IMessageHandler<IMessage, IMessage>>> handlers = new EnumMap<>(Side.class);

    public SimpleNetworkWrapper(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handlerClass, Class<REQ> messageType, int discriminator, Side side) {
        // Discriminator ignored; FML writes it ahead of the body to tag the message.
        try {
            handlers.computeIfAbsent(side, s -> new HashMap<>())
                    .put(messageType, (IMessageHandler<IMessage, IMessage>) handlerClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivered when the client is connected to a server that runs mods; otherwise dropped. */
    public void sendToServer(IMessage message) {
        EntityPlayerMP player = Minecraft.func_71410_x().connection;
        if (player != null && !player.field_71133_b.isWithoutMods()) {
            deliver(Side.SERVER, message, new MessageContext(Side.SERVER, player.field_71135_a));
        }
    }

    /** Delivered when this player's client is the one in this JVM; other players have none. */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        if (Minecraft.func_71410_x().connection == player) {
            deliver(Side.CLIENT, message, new MessageContext(Side.CLIENT, null));
        }
    }

    /**
     * Handles at once on the sender's thread; FML handles on a network thread.
     */
    private void deliver(Side side, IMessage message, MessageContext ctx) {
        IMessageHandler<IMessage, IMessage> handler = handlers.getOrDefault(side, Map.of()).get(message.getClass());
        if (handler == null) {
            return;
        }
        ByteBuf wire = Unpooled.buffer();
        message.toBytes(wire);
        try {
            IMessage received = message.getClass().getDeclaredConstructor().newInstance();
            received.fromBytes(wire);
            IMessage reply = handler.onMessage(received, ctx);
            if (reply != null && side == Side.SERVER) {
                sendTo(reply, ctx.getServerHandler().field_147369_b);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Channel " + name + " cannot create " + message.getClass(), e);
        }
    }
}
