// Stand-in for Forge Mod Loader (FML) 1.7.10: the list of mods the host loaded.
package cpw.mods.fml.common;

import java.util.ArrayList;
import java.util.List;

public class Loader {
    private static final Loader INSTANCE = new Loader();

    private final List<ModContainer> mods = new ArrayList<>();

    public static Loader instance() {
        return INSTANCE;
    }

    public static boolean isModLoaded(String modId) {
        for (ModContainer mod : INSTANCE.mods) {
            if (mod.getModId().equals(modId)) {
                return true;
            }
        }
        return false;
    }

    public List<ModContainer> getModList() {
        return mods;
    }

    public List<ModContainer> getActiveModList() {
        return mods;
    }
}
