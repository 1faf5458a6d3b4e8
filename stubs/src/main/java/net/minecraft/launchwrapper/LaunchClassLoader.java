// Stand-in for LaunchWrapper's class loader: loads the game's classes itself from the class path, passing each class's bytes through the registered transformers.
package net.minecraft.launchwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classes under an excluded prefix (the JDK, this launcher, logging, and what the tweakers exclude,
 * as the mixin library does for itself) come from the class loader that loaded this one, so they
 * are shared with the launcher; every other class is defined here, transformed.
 */
public class LaunchClassLoader extends URLClassLoader {
    private final List<URL> sources;
    private final ClassLoader parent = getClass().getClassLoader();
    private final List<IClassTransformer> transformers = new ArrayList<>();
    // The mixin library reads these four by name.
    private final Map<String, Class<?>> cachedClasses = new HashMap<>();
    private final Set<String> invalidClasses = new HashSet<>();
    private final Set<String> classLoaderExceptions = new HashSet<>();
    private final Set<String> transformerExceptions = new HashSet<>();

    public LaunchClassLoader(URL[] sources) {
        // No parent: a class is looked up in the JDK's boot classes, then here (findClass).
        super(sources, null);
        this.sources = new ArrayList<>(Arrays.asList(sources));
        for (String prefix : new String[] {"java.", "javax.", "jdk.", "sun.", "net.minecraft.launchwrapper.", "org.apache.logging."}) {
            addClassLoaderExclusion(prefix);
        }
    }

    /** Loads the transformer class (through this loader's exclusions) and adds an instance of it. */
    public void registerTransformer(String transformerClassName) {
        try {
            transformers.add((IClassTransformer) loadClass(transformerClassName).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register transformer " + transformerClassName, e);
        }
    }

    public List<IClassTransformer> getTransformers() {
        return Collections.unmodifiableList(transformers);
    }

    public List<URL> getSources() {
        return sources;
    }

    public void addClassLoaderExclusion(String prefix) {
        classLoaderExceptions.add(prefix);
    }

    public void addTransformerExclusion(String prefix) {
        transformerExceptions.add(prefix);
    }

    @Override
    public synchronized Class<?> findClass(String name) throws ClassNotFoundException {
        if (invalidClasses.contains(name)) {
            throw new ClassNotFoundException(name);
        }
        if (startsWithAny(name, classLoaderExceptions)) {
            return parent.loadClass(name);
        }
        Class<?> cached = cachedClasses.get(name);
        if (cached != null) {
            return cached;
        }
        try {
            String path = name.replace('.', '/') + ".class";
            URL resource = findResource(path);
            byte[] bytes = getClassBytes(name);
            if (!startsWithAny(name, transformerExceptions)) {
                for (IClassTransformer transformer : transformers) {
                    // The name goes in as both names here; LaunchWrapper renames through an
                    // IClassNameTransformer found among the transformers.
                    bytes = transformer.transform(name, name, bytes);
                }
            }
            if (bytes == null) {
                invalidClasses.add(name);
                throw new ClassNotFoundException(name);
            }
            CodeSource source = resource == null ? null : new CodeSource(sourceRoot(resource, path), (CodeSigner[]) null);
            Class<?> defined = defineClass(name, bytes, 0, bytes.length, source);
            cachedClasses.put(name, defined);
            return defined;
        } catch (IOException e) {
            invalidClasses.add(name);
            throw new ClassNotFoundException(name, e);
        }
    }

    /** The class file's bytes as found on the class path, untransformed; null if there is none. */
    public byte[] getClassBytes(String name) throws IOException {
        URL resource = findResource(name.replace('.', '/') + ".class");
        if (resource == null) {
            return null;
        }
        try (InputStream in = resource.openStream()) {
            return in.readAllBytes();
        }
    }

    /** The class path entry (folder or jar) the resource was found in. */
    private static URL sourceRoot(URL resource, String path) throws IOException {
        if ("jar".equals(resource.getProtocol())) {
            return ((JarURLConnection) resource.openConnection()).getJarFileURL();
        }
        String url = resource.toString();
        return new URL(url.substring(0, url.length() - path.length()));
    }

    private static boolean startsWithAny(String name, Set<String> prefixes) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
