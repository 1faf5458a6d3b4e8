// Stand-in for Forge Mod Loader (FML) 1.7.10: one loaded mod.
package cpw.mods.fml.common;

import java.io.File;

public interface ModContainer {
    String getModId();

    String getName();

    String getVersion();

    File getSource();
}
