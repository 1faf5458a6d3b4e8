// Stand-in for LaunchWrapper: a tweaker, which prepares the class loader before the game starts and names the game's main class.
package net.minecraft.launchwrapper;

import java.io.File;
import java.util.List;

public interface ITweaker {
    /** The launch arguments that are not Launch's own (all but --tweakClass NAME). */
    void acceptOptions(List<String> args, File gameDir, File assetsDir, String profile);

    void injectIntoClassLoader(LaunchClassLoader classLoader);

    /** The class whose main starts the game; the first tweaker's is used. */
    String getLaunchTarget();

    /** Arguments this tweaker passes on to the game's main. */
    String[] getLaunchArguments();
}
