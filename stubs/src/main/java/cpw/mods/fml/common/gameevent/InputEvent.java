// Stand-in for Forge Mod Loader (FML) 1.7.10: input events on the FML bus, fired in game (no screen open).
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.Event;

public class InputEvent extends Event {
    /** A keyboard event was handled; Keyboard's current event tells which. */
    public static class KeyInputEvent extends InputEvent {
    }
}
