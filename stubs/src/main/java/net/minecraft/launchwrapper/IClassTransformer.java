// Stand-in for LaunchWrapper: a transformer of class bytes, run by the LaunchClassLoader on each class it loads.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    /** Returns the class's new bytes; basicClass is null for a class with no file, which a transformer may create. */
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
