// Stand-in for the fastutil classes the mod shades under info.journeymap.shaded; hands on to the real fastutil.
package info.journeymap.shaded.it.unimi.dsi.fastutil.floats;

public interface Float2ObjectMap<V> extends it.unimi.dsi.fastutil.floats.Float2ObjectMap<V> {
}
