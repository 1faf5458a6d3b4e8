// Stand-in for Minecraft 1.7.10: the world renderer; only the GUI projection setup is called (a no-op).
package net.minecraft.client.renderer;

public class EntityRenderer {
    public void func_78478_c() {
    }
}
