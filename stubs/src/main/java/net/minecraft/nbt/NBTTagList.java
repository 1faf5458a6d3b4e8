// Stand-in for Minecraft 1.7.10: an NBT list tag (type id 9): the element type id, the count, then the payloads.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private List<NBTBase> tagList = new ArrayList<>();
    /** The element type id; 0 while the list is empty. */
    private byte tagType = 0;

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        tagType = tagList.isEmpty() ? 0 : tagList.get(0).func_74732_a();
        out.writeByte(tagType);
        out.writeInt(tagList.size());
        for (NBTBase tag : tagList) {
            tag.func_74734_a(out);
        }
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        tagType = in.readByte();
        int count = in.readInt();
        tagList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            NBTBase tag = NBTBase.func_150284_a(tagType);
            tag.func_152446_a(in, depth + 1);
            tagList.add(tag);
        }
    }

    @Override
    public byte func_74732_a() {
        return 9;
    }

    /** Appends a tag; a tag of another type than the list's is refused with a warning. */
    public void func_74742_a(NBTBase tag) {
        if (tagType == 0) {
            tagType = tag.func_74732_a();
        } else if (tagType != tag.func_74732_a()) {
            // This stub prints the warning to standard error; Minecraft's class logs it through
            // its Log4j logger.
            System.err.println("WARN: Adding mismatching tag types to tag list");
            return;
        }
        tagList.add(tag);
    }

    public NBTBase func_74744_a(int index) {
        return tagList.remove(index);
    }

    public int func_74745_c() {
        return tagList.size();
    }

    @Override
    public NBTBase func_74737_b() {
        NBTTagList copy = new NBTTagList();
        copy.tagType = tagType;
        for (NBTBase tag : tagList) {
            copy.tagList.add(tag.func_74737_b());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagList other && tagType == other.tagType && tagList.equals(other.tagList);
    }

    @Override
    public int hashCode() {
        return tagList.hashCode() ^ tagType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < tagList.size(); i++) {
            sb.append(i).append(':').append(tagList.get(i)).append(',');
        }
        return sb.append(']').toString();
    }
}
