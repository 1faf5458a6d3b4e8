// Stand-in for Forge Mod Loader (FML) 1.7.10: the list of mods the host loaded, and the config folder.
package cpw.mods.fml.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Loader {
    private static final Loader INSTANCE = new Loader();

    private final List<ModContainer> mods = new ArrayList<>();
    private File configDir = new File("config");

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
        // All mods; FML lists only active ones.
        return mods;
    }

    /** The game folder's config folder, where mods keep their settings files. */
    public File getConfigDir() {
        return configDir;
    }

    public void setConfigDir(File configDir) {
        this.configDir = configDir;
    }
}
