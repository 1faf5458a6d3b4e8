/*
 * Drawing happens in two passes, both in coordinates relative to the player's eyes. The first pass
 * picks out the shown waypoints and queues and flushes each one's beam in world space. The second
 * pass switches to an orthographic projection in window pixels, projects each waypoint's position
 * to the screen and draws its label there. It then restores the projection for later GUI drawing.
 */
package journeymap.client.event.handlers;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.ArrayList;
import java.util.List;

import journeymap.client.JourneymapClient;
import journeymap.client.properties.WaypointProperties;
import journeymap.client.render.backend.LayerSink;
import journeymap.client.render.backend.RenderBackend;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.backend.RenderPose;
import journeymap.client.render.backend.WorldRenderContext;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.Vec3;
import net.minecraftforge.client.event.RenderWorldLastEvent;

/**
 * The waypoints in the world, after the world is drawn: each enabled waypoint of the player's
 * dimension that shows in the world gets its beacon's beam (when the beacon is on) from the
 * waypoint up to the top of the world, and its name and distance drawn on screen at the point
 * over the waypoint when that point is in view.
 */
public class WaypointBeaconHandler {
    /** The beam's half width, in blocks. */
    private static final double BEAM_RADIUS = 0.2;
    /**
     * These are the corners of a unit square in order around the column. Side i runs from corner i
     * to corner (i + 1) % 4, so the four pairs make four faces; scaled by BEAM_RADIUS the column
     * is 0.4 blocks wide.
     */
    private static final double[][] BEAM_CORNERS = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        WaypointProperties properties = JourneymapClient.getInstance().getWaypointProperties();
        // The general waypoint switch and the in-world switch must both be on.
        if (!properties.renderWaypoints.get() || !properties.renderWaypointsWorld.get()) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc.field_71439_g;
        Vec3 eyes = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u + player.func_70047_e(), player.field_70161_v);
        RenderBackend backend = RenderBackends.get();
        WorldRenderContext world = backend.worldContext(event.partialTicks, null);
        // Shown waypoints are kept so their labels can be drawn after every beam, in screen space.
        List<ClientWaypointImpl> shown = new ArrayList<>();
        for (ClientWaypointImpl waypoint : WaypointStore.getInstance().getAll()) {
            if (waypoint.isEnabled() && waypoint.showInWorld() && waypoint.isInPlayerDimension()) {
                shown.add(waypoint);
                if (waypoint.showBeacon()) {
                    drawBeam(world, waypoint, eyes);
                }
            }
        }
        RenderContext ctx = backend.context(null);
        // The projection is in window pixels, so projected points can be checked against the
        // display's width and height below.
        ctx.setupOrthoProjection(mc.field_71443_c, mc.field_71440_d, 3000);
        for (ClientWaypointImpl waypoint : shown) {
            Vec3 position = waypoint.getPosition();
            float[] point = backend.projectToScreen(position.field_72450_a - eyes.field_72450_a, position.field_72448_b - eyes.field_72448_b,
                    position.field_72449_c - eyes.field_72449_c, event.partialTicks);
            // A label is drawn only when its projected point falls inside the window.
            if (waypoint.showLabel() && point != null && point[0] >= 0 && point[0] < mc.field_71443_c && point[1] >= 0 && point[1] < mc.field_71440_d) {
                // The distance from the eyes is cut to whole blocks; 12.9 blocks to "Home" gives
                // "Home (12m)".
                String label = waypoint.getName() + " (" + (int) eyes.func_72438_d(position) + "m)";
                // With no label colour the waypoint's colour is used. OR-ing in 0xFF000000 makes
                // the text opaque, so 0x33CC00 becomes 0xFF33CC00.
                int color = waypoint.getLabelColor() == null ? waypoint.getColor() : waypoint.getLabelColor();
                // The label is centred on the point and raised one line so it sits above it.
                ctx.drawText(label, point[0] - ctx.textWidth(label) / 2f, point[1] - ctx.textLineHeight(), 0xFF000000 | color, true);
            }
        }
        ctx.restoreGuiProjection();
    }

    /** The beam: the four sides of a thin column in the beacon's colour, from the waypoint's block up to the top of the world. */
    private static void drawBeam(WorldRenderContext world, ClientWaypointImpl waypoint, Vec3 eyes) {
        // Each 0..255 channel of the colour becomes 0..1; 0xFF8000 gives red 1.0, green about
        // 0.502, blue 0.
        int color = waypoint.getBeaconColor() == null ? waypoint.getColor() : waypoint.getBeaconColor();
        float red = ((color >> 16) & 0xFF) / 255f;
        float green = ((color >> 8) & 0xFF) / 255f;
        float blue = (color & 0xFF) / 255f;
        // Adding 0.5 puts the beam in the middle of the waypoint's block.
        double x = waypoint.getX() + 0.5 - eyes.field_72450_a;
        double z = waypoint.getZ() + 0.5 - eyes.field_72449_c;
        double bottom = waypoint.getY() - eyes.field_72448_b;
        // The top is at world height 256, made relative to the eyes like the other coordinates.
        double top = 256 - eyes.field_72448_b;
        // The v texture coordinate runs from 0 at the top to the height in blocks at the bottom.
        float height = (float) (top - bottom);
        RenderPose pose = world.currentPose();
        LayerSink sink = world.layer(RenderBackends.get().layers().beaconBeam());
        for (int side = 0; side < 4; side++) {
            double[] from = BEAM_CORNERS[side];
            double[] to = BEAM_CORNERS[(side + 1) % 4];
            // Each face is one quad at alpha 0.6, wound bottom-from, top-from, top-to, bottom-to.
            sink.pos(pose, x + from[0] * BEAM_RADIUS, bottom, z + from[1] * BEAM_RADIUS).color(red, green, blue, 0.6f).uv(0, height).endVertex();
            sink.pos(pose, x + from[0] * BEAM_RADIUS, top, z + from[1] * BEAM_RADIUS).color(red, green, blue, 0.6f).uv(0, 0).endVertex();
            sink.pos(pose, x + to[0] * BEAM_RADIUS, top, z + to[1] * BEAM_RADIUS).color(red, green, blue, 0.6f).uv(1, 0).endVertex();
            sink.pos(pose, x + to[0] * BEAM_RADIUS, bottom, z + to[1] * BEAM_RADIUS).color(red, green, blue, 0.6f).uv(1, height).endVertex();
        }
        // Flushing here draws this beam's queued vertices before the next beam is built.
        world.flushLayers();
    }
}
