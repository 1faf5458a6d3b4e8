// Stand-in for Minecraft 1.7.10: a save's files; here only its folder.
package net.minecraft.world.storage;

import java.io.File;

public interface ISaveHandler {
    /** The save's folder. */
    File func_75765_b();
}
