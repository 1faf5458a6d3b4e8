// Stand-in for Minecraft 1.7.10: reads and writes a named root compound in the NBT binary format (type id byte,
// name, payload), plain or GZip-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedStreamTools {
    /** Reads a GZip-compressed root compound. */
    public static NBTTagCompound func_74796_a(InputStream input) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(input)))) {
            return func_74794_a(in);
        }
    }

    /** Writes the root compound GZip-compressed. */
    public static void func_74799_a(NBTTagCompound compound, OutputStream output) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(output)))) {
            func_74800_a(compound, out);
        }
    }

    /** Reads a GZip-compressed root compound from bytes. */
    public static NBTTagCompound func_152457_a(byte[] bytes) throws IOException {
        return func_74796_a(new ByteArrayInputStream(bytes));
    }

    /** The root compound as GZip-compressed bytes. */
    public static byte[] func_74798_a(NBTTagCompound compound) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        func_74799_a(compound, bytes);
        return bytes.toByteArray();
    }

    /** Reads an uncompressed root compound. */
    public static NBTTagCompound func_74794_a(DataInput in) throws IOException {
        byte type = in.readByte();
        // An end tag gives an empty compound here; Minecraft throws the IOException below instead.
        if (type == 0) {
            return new NBTTagCompound();
        }
        in.readUTF();
        NBTBase tag = NBTBase.func_150284_a(type);
        if (!(tag instanceof NBTTagCompound compound)) {
            throw new IOException("Root tag must be a named compound tag");
        }
        // No size limit is kept while reading here, unlike Minecraft.
        compound.func_152446_a(in, 0);
        return compound;
    }

    /** Writes the root compound uncompressed, with an empty name. */
    public static void func_74800_a(NBTTagCompound compound, DataOutput out) throws IOException {
        out.writeByte(compound.func_74732_a());
        out.writeUTF("");
        compound.func_74734_a(out);
    }
}
