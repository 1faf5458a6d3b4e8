package journeymap.common.nbt;

import info.journeymap.shaded.com.mojang.serialization.DataResult;
import info.journeymap.shaded.com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.nbt.JmNbtEndFactory;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagByte;
import net.minecraft.nbt.NBTTagByteArray;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagFloat;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.nbt.NBTTagIntArray;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagLong;
import net.minecraft.nbt.NBTTagShort;
import net.minecraft.nbt.NBTTagString;

/**
 * DynamicOps over the game's NBT tags, so the codecs can read and write waypoints, groups and
 * saved data as NBT. The end tag is the empty value; booleans are bytes; maps are compounds keyed
 * by string; byte and int arrays read as lists of numbers.
 */
public final class Jm12NbtOps implements DynamicOps<NBTBase> {
    /**
     * Stateless, so the one instance can be shared by every codec call.
     */
    public static final Jm12NbtOps INSTANCE = new Jm12NbtOps();

    private Jm12NbtOps() {
    }

    @Override
    public NBTBase empty() {
        // The codecs' "no value". createList, createMap and getMapValues all skip tags of type id
        // 0, so it never ends up inside written data.
        return JmNbtEndFactory.END;
    }

    @Override
    public NBTBase createString(String value) {
        return new NBTTagString(value);
    }

    /**
     * Keeps the boxed type: a Byte becomes a byte tag, an Integer an int tag, and so on. Any other
     * Number is stored as a double.
     */
    @Override
    public NBTBase createNumeric(Number value) {
        // Each boxed type maps to its own tag, so getNumberValue can hand the same boxed type
        // back. For example, Byte 3 becomes a byte tag and reads back as Byte 3.
        if (value instanceof Byte b) {
            return new NBTTagByte(b);
        }
        if (value instanceof Short s) {
            return new NBTTagShort(s);
        }
        if (value instanceof Integer i) {
            return new NBTTagInt(i);
        }
        if (value instanceof Long l) {
            return new NBTTagLong(l);
        }
        if (value instanceof Float f) {
            return new NBTTagFloat(f);
        }
        // A BigDecimal or an AtomicInteger, for example, falls through to here and loses its own
        // type.
        return new NBTTagDouble(value.doubleValue());
    }

    /**
     * Empty values are left out. An NBT list holds one tag type, so an element of another type
     * than the first is dropped by the list itself.
     */
    @Override
    public NBTBase createList(Stream<NBTBase> values) {
        NBTTagList list = new NBTTagList();
        values.forEachOrdered(tag -> {
            // The tag type id; 0 is the end tag.
            if (tag.func_74732_a() != 0) {
                list.func_74742_a(tag);
            }
        });
        return list;
    }

    /**
     * Keys must be string tags; an entry with another key, or with an empty value, is left out.
     */
    @Override
    public NBTBase createMap(Map<NBTBase, NBTBase> map) {
        NBTTagCompound compound = new NBTTagCompound();
        map.forEach((key, value) -> {
            // Keys that are not string tags cannot name a compound entry, so they are dropped
            // without an error.
            if (key instanceof NBTTagString && value.func_74732_a() != 0) {
                compound.func_74782_a(((NBTTagString) key).func_150285_a_(), value);
            }
        });
        return compound;
    }

    @Override
    public DataResult<String> getStringValue(NBTBase input) {
        if (input instanceof NBTTagString string) {
            return DataResult.success(string.func_150285_a_());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(NBTBase input) {
        if (input instanceof NBTBase.NBTPrimitive number) {
            // Each case returns the boxed type that matches the tag type, mirroring createNumeric.
            // Type 6 and any other primitive read as a double.
            switch (input.func_74732_a()) {
                case 1:
                    return DataResult.success(number.func_150290_f());
                case 2:
                    return DataResult.success(number.func_150289_e());
                case 3:
                    return DataResult.success(number.func_150287_d());
                case 4:
                    return DataResult.success(number.func_150291_c());
                case 5:
                    return DataResult.success(number.func_150288_h());
                default:
                    return DataResult.success(number.func_150286_g());
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Stream<NBTBase>> getStream(NBTBase input) {
        if (input instanceof NBTTagList list) {
            return DataResult.success(elements(list).stream());
        }
        // Byte and int arrays are split into single tags, so a codec that expects a list can read
        // them.
        if (input instanceof NBTTagByteArray array) {
            List<NBTBase> elements = new ArrayList<>();
            for (byte b : array.func_150292_c()) {
                elements.add(new NBTTagByte(b));
            }
            return DataResult.success(elements.stream());
        }
        if (input instanceof NBTTagIntArray array) {
            List<NBTBase> elements = new ArrayList<>();
            for (int i : array.func_150302_c()) {
                elements.add(new NBTTagInt(i));
            }
            return DataResult.success(elements.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<NBTBase, NBTBase>> getMapValues(NBTBase input) {
        if (input instanceof NBTTagCompound compound) {
            Map<NBTBase, NBTBase> map = new LinkedHashMap<>();
            // The key set is untyped, so each key is cast to String. The null check covers a key
            // that gives no tag.
            for (Object key : compound.func_150296_c()) {
                NBTBase value = compound.func_74781_a((String) key);
                if (value != null && value.func_74732_a() != 0) {
                    map.put(new NBTTagString((String) key), value);
                }
            }
            return DataResult.success(map);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    /**
     * Rebuilds the tag by its type id, so bytes stay bytes and arrays become lists.
     */
    @Override
    public <U> U convertTo(DynamicOps<U> outOps, NBTBase input) {
        // Type ids follow the NBT format: 0 end, 1 to 6 numbers, 7 byte array, 8 string, 9 list,
        // 10 compound, 11 int array.
        switch (input.func_74732_a()) {
            case 0:
                return outOps.empty();
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // The getOrThrow calls cannot fail here, because the type id has already picked a
                // reader that accepts the tag.
                return outOps.createNumeric(getNumberValue(input).getOrThrow());
            case 8:
                return outOps.createString(getStringValue(input).getOrThrow());
            case 7:
            case 9:
            case 11:
                return outOps.createList(getStream(input).getOrThrow().map(e -> convertTo(outOps, e)));
            case 10: {
                Map<U, U> converted = new LinkedHashMap<>();
                // Keys are string tags, so each converts to the target format's string.
                getMapValues(input).getOrThrow().forEach((k, v) -> converted.put(convertTo(outOps, k), convertTo(outOps, v)));
                return outOps.createMap(converted);
            }
            default:
                // Any type id not listed above converts to empty, so its content is lost.
                return outOps.empty();
        }
    }

    /**
     * The list's elements in order. NBTTagList only hands out untyped elements by removing them,
     * so they are taken from a copy, back to front.
     */
    private static List<NBTBase> elements(NBTTagList list) {
        // Removing elements from a copy leaves the caller's list intact.
        NBTTagList copy = (NBTTagList) list.func_74737_b();
        List<NBTBase> elements = new ArrayList<>(Collections.nCopies(copy.func_74745_c(), (NBTBase) null));
        // Removing from the end keeps the lower indices in place. With 3 elements, index 2 is
        // removed first, then 1, then 0, and each lands in its own slot.
        for (int i = copy.func_74745_c() - 1; i >= 0; i--) {
            elements.set(i, copy.func_74744_a(i));
        }
        return elements;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
