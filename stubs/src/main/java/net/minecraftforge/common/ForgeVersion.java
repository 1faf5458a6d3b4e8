// Stand-in for Minecraft Forge 1.7.10: its version.
package net.minecraftforge.common;

public class ForgeVersion {
    public static String getVersion() {
        return "10.13.4.1614";
    }
}
