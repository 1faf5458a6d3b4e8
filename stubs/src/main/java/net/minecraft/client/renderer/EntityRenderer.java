// Stand-in for Minecraft 1.7.10: the world renderer: the world pass's camera (nothing of the world is drawn) and the
// GUI projection setup (a no-op).
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

public class EntityRenderer {
    /**
     * The world pass, called by the host each frame in a world: a perspective projection (70
     * degrees high) over the display and a camera turned to the player's heading (looking level;
     * world draws are given relative to the player's eyes), then RenderWorldLastEvent; the GUI's
     * identity matrices after.
     */
    public void renderWorld(float partialTicks) {
        Minecraft mc = Minecraft.func_71410_x();
        Entity view = mc.field_71439_g;
        GL11.glViewport(0, 0, mc.field_71443_c, mc.field_71440_d);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        double near = 0.05;
        double top = near * Math.tan(Math.toRadians(35));
        double right = top * mc.field_71443_c / mc.field_71440_d;
        GL11.glFrustum(-right, right, -top, top, near, 512);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        // The camera looks down -z; a heading of 0 faces +z.
        GL11.glRotatef(view.field_70177_z + 180, 0, 1, 0);
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(partialTicks));
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
    }

    /**
     * A no-op here; 1.7.10 sets an orthographic projection over the scaled GUI size.
     */
    public void func_78478_c() {
    }
}
