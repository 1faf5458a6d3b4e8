// Stand-in for LaunchWrapper's entry point: sets up the LaunchClassLoader, runs the tweakers named by --tweakClass, then starts the game's main inside that loader.
package net.minecraft.launchwrapper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tweakers are loaded from this loader's parent (their package is excluded), in rounds: a
 * tweaker may add class names to the blackboard's "TweakClasses" (the mixin library adds its
 * environment tweaker), which run in the next round. The mixin library looks for the frame
 * {@code Launch.launch} on the "main" thread.
 */
public class Launch {
    public static LaunchClassLoader classLoader;
    /** Shared state between the tweakers: "TweakClasses" (names to run), "Tweaks" (those run). */
    public static Map<String, Object> blackboard;

    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        // The game starts on the JVM's main thread, which the mixin library checks by name (a
        // runner such as exec:java starts main on a thread of its own).
        Thread.currentThread().setName("main");
        new Launch().launch(args, true);
    }

    /**
     * Sets up the class loader and runs the tweakers as main does, without starting the game: the
     * host's tests then load their classes through {@link #classLoader}.
     */
    public static void prepare(String[] args) throws Exception {
        new Launch().launch(args, false);
    }

    private void launch(String[] args, boolean startGame) throws Exception {
        classLoader = new LaunchClassLoader(classPath());
        blackboard = new HashMap<>();
        Thread.currentThread().setContextClassLoader(classLoader);
        List<String> tweakClassNames = new ArrayList<>();
        List<String> options = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            // With no --tweakClass no tweaker runs here; LaunchWrapper falls back to its
            // VanillaTweaker.
            if (args[i].equals("--tweakClass") && i + 1 < args.length) {
                tweakClassNames.add(args[++i]);
            } else {
                options.add(args[i]);
            }
        }
        List<ITweaker> tweakers = new ArrayList<>();
        blackboard.put("TweakClasses", tweakClassNames);
        blackboard.put("Tweaks", tweakers);
        while (!tweakClassNames.isEmpty()) {
            List<ITweaker> round = new ArrayList<>();
            for (String name : new ArrayList<>(tweakClassNames)) {
                tweakClassNames.remove(name);
                classLoader.addClassLoaderExclusion(name.substring(0, name.lastIndexOf('.')));
                // A name that has already run is loaded again here; LaunchWrapper skips it.
                ITweaker tweaker = (ITweaker) Class.forName(name, true, classLoader).getDeclaredConstructor().newInstance();
                tweakers.add(tweaker);
                round.add(tweaker);
            }
            for (ITweaker tweaker : round) {
                // Directories and profile are null here; LaunchWrapper passes the --gameDir,
                // --assetsDir and --version values.
                tweaker.acceptOptions(options, null, null, null);
            }
            for (ITweaker tweaker : round) {
                tweaker.injectIntoClassLoader(classLoader);
            }
        }
        // Asked of every tweaker once all are in; the mixin library's environment tweaker enters
        // the game's (DEFAULT) mixin phase here.
        List<String> gameArgs = new ArrayList<>();
        for (ITweaker tweaker : tweakers) {
            gameArgs.addAll(Arrays.asList(tweaker.getLaunchArguments()));
        }
        if (!startGame) {
            return;
        }
        Class<?> main = Class.forName(tweakers.get(0).getLaunchTarget(), false, classLoader);
        try {
            main.getMethod("main", String[].class).invoke(null, (Object) gameArgs.toArray(new String[0]));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    /** The launcher's class path: its loader's URLs, or the JVM's class path. */
    private static URL[] classPath() throws MalformedURLException {
        if (Launch.class.getClassLoader() instanceof URLClassLoader loader) {
            return loader.getURLs();
        }
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        return urls.toArray(new URL[0]);
    }
}
