/*
 * Carries one packet across the FML channel as a UTF-8 id followed by the raw payload bytes, with
 * no length prefix for the payload. The receiving side rebuilds both fields in fromBytes, and the
 * nested handler passes the message to ForgeNetworkTransport and sends no reply.
 */
package journeymap.forge.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Transport container that carries the packet identifier alongside the payload. The FML network framework will encode
 * this shell once; individual packets are translated in {@link ForgeNetworkTransport}.
 */
public class CoreMessage implements IMessage
{
    private String packetId;
    private byte[] payload;

    /**
     * The framework needs a no-argument instance to fill through fromBytes.
     */
    public CoreMessage()
    {
    }

    public CoreMessage(String packetId, byte[] payload)
    {
        this.packetId = packetId;
        this.payload = payload;
    }

    public String getPacketId()
    {
        return packetId;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        this.packetId = ByteBufUtils.readUTF8String(buf);
        // The payload is every byte left after the id, so it must stay the last thing written in
        // toBytes.
        this.payload = new byte[buf.readableBytes()];
        buf.readBytes(payload);
    }

    @Override
    public void toBytes(ByteBuf buf)
    {
        ByteBufUtils.writeUTF8String(buf, packetId);
        buf.writeBytes(payload);
    }

    public static class Handler implements IMessageHandler<CoreMessage, IMessage>
    {
        @Override
        public IMessage onMessage(CoreMessage message, MessageContext ctx)
        {
            ForgeNetworkTransport.INSTANCE.receive(message, ctx);
            return null;
        }
    }
}
