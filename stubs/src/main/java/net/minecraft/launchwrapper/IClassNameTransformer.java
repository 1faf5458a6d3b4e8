// Stand-in for LaunchWrapper: a transformer that also renames classes (none is registered here).
package net.minecraft.launchwrapper;

public interface IClassNameTransformer {
    String unmapClassName(String name);
}
