// Stand-in for FML 1.7.10's client tweaker: names the game's main class (here the host) and passes the launch arguments on to it.
package cpw.mods.fml.common.launcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.LaunchClassLoader;

/**
 * The mixin library takes the side from this class's name: a tweaker named
 * {@code *.common.launcher.FMLTweaker} is the client.
 */
public class FMLTweaker implements ITweaker {
    private final List<String> args = new ArrayList<>();

    @Override
    public void acceptOptions(List<String> args, File gameDir, File assetsDir, String profile) {
        this.args.addAll(args);
    }

    @Override
    public void injectIntoClassLoader(LaunchClassLoader classLoader) {
    }

    @Override
    public String getLaunchTarget() {
        return "host.Host";
    }

    @Override
    public String[] getLaunchArguments() {
        return args.toArray(new String[0]);
    }
}
