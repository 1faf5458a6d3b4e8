// Stand-in for Minecraft 1.7.10: an item, registered by name with its icon's name.
package net.minecraft.item;

import net.minecraft.util.RegistryNamespaced;

public class Item {
    /** The item registry. */
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();

    /** The icon's name ("minecraft:apple"), set when the item is made. */
    protected String field_111218_cA;

    /** The icon's name, or null when none is set. */
    public String func_111208_A() {
        return field_111218_cA;
    }
}
