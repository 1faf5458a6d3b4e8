// Stand-in for Minecraft 1.7.10: a registry of objects by numeric id and by name ("minecraft:stone").
package net.minecraft.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistryNamespaced implements Iterable<Object> {
    private final Map<String, Object> byName = new HashMap<>();
    private final Map<Integer, Object> byId = new HashMap<>();
    private final Map<Object, Integer> ids = new LinkedHashMap<>();
    private final Map<Object, String> names = new HashMap<>();

    /** Registers the object under the id and the name; a name without a namespace gets "minecraft:". */
    public void func_148756_a(int id, String name, Object object) {
        String key = name.indexOf(':') < 0 ? "minecraft:" + name : name;
        byName.put(key, object);
        byId.put(id, object);
        ids.put(object, id);
        names.put(object, key);
    }

    /** The object registered under the name, or null. */
    public Object func_82594_a(String name) {
        return byName.get(name.indexOf(':') < 0 ? "minecraft:" + name : name);
    }

    public String func_148750_c(Object object) {
        return names.get(object);
    }

    /** The object's id, or -1 when it is not registered. */
    public int func_148757_b(Object object) {
        Integer id = ids.get(object);
        return id == null ? -1 : id;
    }

    public Object func_148754_a(int id) {
        return byId.get(id);
    }

    /** The registered objects, in registration order. */
    @Override
    public Iterator<Object> iterator() {
        return ids.keySet().iterator();
    }
}
