// Stand-in for the fastutil classes the mod shades under info.journeymap.shaded; hands on to the real fastutil.
package info.journeymap.shaded.it.unimi.dsi.fastutil.longs;

public class Long2ObjectLinkedOpenHashMap<V> extends it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap<V> {
    private static final long serialVersionUID = 1L;

    public Long2ObjectLinkedOpenHashMap() {
    }
}
