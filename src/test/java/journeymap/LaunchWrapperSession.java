package journeymap;

import java.util.List;

import net.minecraft.launchwrapper.Launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Runs the tests inside the LaunchWrapper stand-in, as the host example runs, so that the mixin
 * library applies the mod's mixins: before JUnit looks up the test classes, the launcher's class
 * loader is set up with the same tweakers and early mixin config as the example, and made the
 * thread's context class loader, through which JUnit loads the test classes. JUnit's own classes
 * stay with the JVM's class loader. Registered in META-INF/services; one JVM per test class
 * (Surefire also opens a session in Maven's own JVM to list the test classes).
 */
public class LaunchWrapperSession implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // Kept so that closing the session restores the loader JUnit started with.
        previous = Thread.currentThread().getContextClassLoader();
        // Null only for the first session in this JVM; later sessions reuse the prepared loader
        // rather than preparing again.
        if (Launch.classLoader == null) {
            try {
                Launch.prepare(new String[] {"--tweakClass", "cpw.mods.fml.common.launcher.FMLTweaker",
                        "--tweakClass", "org.spongepowered.asm.launch.MixinTweaker", "--mixin", "journeymap.mixins.json"});
            } catch (Exception e) {
                // A failed launch aborts the session instead of running tests without mixins.
                throw new IllegalStateException("Launch failed", e);
            }
            // These prefixes load through the parent loader. Otherwise the launcher's loader would
            // define second copies of JUnit's annotations and exceptions, which the engine would
            // not recognise.
            for (String prefix : List.of("org.junit.", "org.opentest4j.", "org.apiguardian.")) {
                Launch.classLoader.addClassLoaderExclusion(prefix);
            }
        }
        Thread.currentThread().setContextClassLoader(Launch.classLoader);
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
