// Stand-in for Forge Mod Loader (FML) 1.7.10: a lifecycle event.
package cpw.mods.fml.common.event;

public class FMLServerStartedEvent extends FMLEvent {
}
