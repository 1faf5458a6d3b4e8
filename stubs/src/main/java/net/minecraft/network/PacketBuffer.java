// Stand-in for Minecraft 1.7.10: a byte buffer with Minecraft's read and write helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

public class PacketBuffer extends DuplicatedByteBuf {
    public PacketBuffer(ByteBuf wrapped) {
        super(wrapped);
    }

    /**
     * The wrapped buffer keeps only its own readable bytes when it grows, and writes made here
     * do not move its indices: they are set to this buffer's first.
     */
    @Override
    public ByteBuf capacity(int newCapacity) {
        unwrap().setIndex(0, writerIndex());
        unwrap().capacity(newCapacity);
        return this;
    }

    /** Reads a VarInt: 7 bits a byte, low bits first, the high bit set on every byte but the last. */
    public int func_150792_a() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((b & 128) == 128);
        return value;
    }

    public void func_150787_b(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
    }

    /** Writes the compound as a short length then its GZip-compressed bytes; null as length -1. */
    public void func_150786_a(NBTTagCompound compound) throws IOException {
        if (compound == null) {
            writeShort(-1);
        } else {
            byte[] bytes = CompressedStreamTools.func_74798_a(compound);
            writeShort((short) bytes.length);
            writeBytes(bytes);
        }
    }

    /** Reads a compound written by func_150786_a; null for length -1. */
    public NBTTagCompound func_150793_b() throws IOException {
        short length = readShort();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        readBytes(bytes);
        // Minecraft passes a size-limited NBTSizeTracker to this read; this call passes none.
        return CompressedStreamTools.func_152457_a(bytes);
    }

    /** Reads a VarInt byte length then UTF-8; longer than maxLength characters is an error. */
    public String func_150789_c(int maxLength) throws IOException {
        int length = func_150792_a();
        if (length > maxLength * 4) {
            throw new IOException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 4 + ")");
        }
        if (length < 0) {
            throw new IOException("The received encoded string buffer length is less than zero! Weird string!");
        }
        byte[] bytes = new byte[length];
        readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IOException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    /** Writes a VarInt byte length then UTF-8; more than 32767 bytes is an error. */
    public void func_150785_a(String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 32767) {
            throw new IOException("String too big (was " + s.length() + " bytes encoded, max 32767)");
        }
        func_150787_b(bytes.length);
        writeBytes(bytes);
    }
}
