// Stand-in for Forge Mod Loader (FML) 1.7.10: registration of client things; key bindings join the game's options.
package cpw.mods.fml.client.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.settings.KeyBinding;

public class ClientRegistry {
    /** The key bindings in the game's options (the mods' ones, here), in registration order. */
    private static final List<KeyBinding> KEY_BINDINGS = new ArrayList<>();

    public static void registerKeyBinding(KeyBinding binding) {
        KEY_BINDINGS.add(binding);
    }
}
