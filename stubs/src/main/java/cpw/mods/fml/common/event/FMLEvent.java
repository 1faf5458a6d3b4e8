// Stand-in for Forge Mod Loader (FML) 1.7.10: base of the lifecycle events.
package cpw.mods.fml.common.event;

public abstract class FMLEvent {
}
