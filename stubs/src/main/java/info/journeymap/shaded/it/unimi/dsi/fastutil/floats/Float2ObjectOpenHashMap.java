// Stand-in for the fastutil classes the mod shades under info.journeymap.shaded; hands on to the real fastutil.
package info.journeymap.shaded.it.unimi.dsi.fastutil.floats;

public class Float2ObjectOpenHashMap<V> extends it.unimi.dsi.fastutil.floats.Float2ObjectOpenHashMap<V>
        implements Float2ObjectMap<V> {
    private static final long serialVersionUID = 1L;

    public Float2ObjectOpenHashMap() {
    }
}
