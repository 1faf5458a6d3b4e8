// Stand-in for Minecraft 1.7.10: a key binding. Bindings are found by key code, one per code (the last made wins),
// and count the presses not yet taken.
package net.minecraft.client.settings;

import java.util.HashMap;
import java.util.Map;

public class KeyBinding {
    private static final Map<Integer, KeyBinding> HASH = new HashMap<>();
    private final String description;
    private int keyCode;
    private int pressTime;

    public KeyBinding(String description, int keyCode, String category) {
        this.description = description;
        this.keyCode = keyCode;
        HASH.put(keyCode, this);
    }

    /** A press of the key: the binding on it counts one more press. */
    public static void func_74507_a(int keyCode) {
        if (keyCode != 0) {
            KeyBinding binding = HASH.get(keyCode);
            if (binding != null) {
                ++binding.pressTime;
            }
        }
    }

    /** The key went down or up; whether a key is held is not kept here. */
    public static void func_74510_a(int keyCode, boolean pressed) {
    }

    /** Takes one counted press; false when none is left. */
    public boolean func_151468_f() {
        if (pressTime == 0) {
            return false;
        }
        --pressTime;
        return true;
    }

    public String func_151464_g() {
        return description;
    }

    public int func_151463_i() {
        return keyCode;
    }
}
