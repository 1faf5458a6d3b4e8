// Stand-in for Minecraft 1.7.10: a key binding.
package net.minecraft.client.settings;

public class KeyBinding {
    private final String description;
    private int keyCode;
    private final String category;

    public KeyBinding(String description, int keyCode, String category) {
        this.description = description;
        this.keyCode = keyCode;
        this.category = category;
    }

    public int func_151463_i() {
        return keyCode;
    }
}
