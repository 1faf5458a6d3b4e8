// Stand-in for Forge Mod Loader (FML) 1.7.10: base of the bus events.
package cpw.mods.fml.common.eventhandler;

public class Event {
    private boolean canceled;

    /**
     * Always false: no setter, unlike FML's setCanceled.
     */
    public boolean isCanceled() {
        return canceled;
    }
}
