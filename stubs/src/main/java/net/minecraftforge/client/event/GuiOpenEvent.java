// Stand-in for Minecraft Forge 1.7.10: posted on the Forge bus when a screen is about to open (null: the game);
// a listener may put another screen in its place.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.client.gui.GuiScreen;

public class GuiOpenEvent extends Event {
    public GuiScreen gui;

    public GuiOpenEvent(GuiScreen gui) {
        this.gui = gui;
    }
}
