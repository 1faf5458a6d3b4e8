package journeymap.client.event.handlers;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import journeymap.api.v2.client.ui.component.LayeredScreen;
import journeymap.client.io.FileHandler;
import journeymap.client.task.main.DeleteMapTask;
import journeymap.client.ui.dialog.DeleteWorldConfirmScreen;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.common.mixin.client.GuiSelectWorldAccessor;
import journeymap.common.mixin.client.GuiYesNoAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiSelectWorld;
import net.minecraft.client.gui.GuiYesNo;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.client.event.GuiOpenEvent;

/**
 * Screen input seen before the screen's own handling (the GuiScreen mixin calls in): key bindings
 * bound to the open screen, and dragging the fullscreen map. Each method returns whether the
 * event was consumed, in which case the screen does not see it. Mouse positions arrive as LWJGL
 * reports them: window pixels, y up from the bottom. On the Forge bus, it also closes the screens
 * beneath a layer that another screen replaces, and puts the mod's own world-delete confirmation
 * in place of the world list's.
 */
public class ScreenEventHandler {
    private static final ScreenEventHandler INSTANCE = new ScreenEventHandler();

    public static ScreenEventHandler getInstance() {
        return INSTANCE;
    }

    /** A key pressed on the screen runs the screen's action of a binding on that key. */
    public boolean onScreenKeyPressedEvent(GuiScreen screen, int keyCode) {
        return KeybindingHandler.getInstance().consume(screen, keyCode);
    }

    /**
     * A mouse button pressed on the screen runs the screen's action of a binding on that button;
     * bindings hold mouse buttons as button - 100.
     */
    public boolean onScreenMousePressedEvent(GuiScreen screen, double mouseX, double mouseY, int button) {
        return KeybindingHandler.getInstance().consume(screen, button - 100);
    }

    /** No binding acts on a release, so the screen always gets it. */
    public boolean onScreenMouseReleasedEvent(GuiScreen screen, double mouseX, double mouseY, int button) {
        return false;
    }

    /**
     * Dragging with the left button on the fullscreen map pans it: the map moves with the mouse.
     */
    public boolean onScreenMouseDraggedEvent(GuiScreen screen, double mouseX, double mouseY, int deltaX, int deltaY, int button) {
        if (button == 0 && screen instanceof Fullscreen fullscreen) {
            Minecraft mc = Minecraft.func_71410_x();
            double guiDeltaX = deltaX * (double) screen.field_146294_l / mc.field_71443_c;
            double guiDeltaY = deltaY * (double) screen.field_146295_m / mc.field_71440_d;
            // Moving the mouse right shows what lies west; up (LWJGL y grows upward) what lies south.
            fullscreen.moveCanvas(-guiDeltaX, guiDeltaY);
            return true;
        }
        return false;
    }

    /**
     * A screen opened in place of a layer closes the screens beneath the layer too, so each gets
     * its own close. The world list's delete question is replaced by one that can also delete the
     * data this mod keeps for the world (ticked at first). The world list's own answer runs after
     * it: a yes deletes the save, and either answer shows the list again.
     */
    @SubscribeEvent
    public void onGuiOpen(GuiOpenEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71462_r instanceof LayeredScreen layer) {
            layer.closeLowerLayers(event.gui);
        }
        if (event.gui == null || event.gui.getClass() != GuiYesNo.class || !(mc.field_71462_r instanceof GuiSelectWorld)) {
            return;
        }
        GuiYesNoAccessor question = (GuiYesNoAccessor) event.gui;
        int id = question.journeymap$getId();
        String saveFolder = ((GuiSelectWorldAccessor) mc.field_71462_r).journeymap$getSaveFileName(id);
        event.gui = new DeleteWorldConfirmScreen((yes, deleteData) -> {
            if (yes && deleteData) {
                DeleteMapTask.deleteTree(FileHandler.getJMWorldDir(saveFolder).toPath());
            }
            question.journeymap$getCallback().func_73878_a(yes, id);
        }, new ChatComponentText(question.journeymap$getTitle()), new ChatComponentText(question.journeymap$getMessage()),
                new ChatComponentText(question.journeymap$getYesText()), new ChatComponentText(question.journeymap$getNoText()),
                DeleteWorldConfirmScreen.getCheckBox());
    }
}
