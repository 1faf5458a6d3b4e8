// Stand-in for Minecraft 1.7.10: what a yes/no screen reports its answer to.
package net.minecraft.client.gui;

public interface GuiYesNoCallback {
    /** The answer (true for yes) and the id the question was asked with. */
    void func_73878_a(boolean result, int id);
}
