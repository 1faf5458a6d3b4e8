package journeymap.client.ui.minimap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.TreeMap;

import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.client.JourneymapClient;
import journeymap.client.properties.MiniMapProperties;
import journeymap.client.render.backend.LayerSink;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.backend.RenderPose;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.render.map.MapRenderer;
import journeymap.client.texture.ImageUtil;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.client.ui.fullscreen.MapState;
import journeymap.client.ui.theme.ThemeLabelSource;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * The minimap: drawn on the HUD every frame while its preset and the API allow (and the fullscreen
 * map is not open), in the top right corner, centred on the player. A square minimap is masked by a
 * rectangle, a round one by a circle image. The info slots plugins registered are drawn under it,
 * one line each. Its keys change its map type and the zoom of the active preset.
 */
public class MiniMap {
    /**
     * One state shared by every frame and both presets; zoom and preset changes ask it for a
     * refresh.
     */
    private static final MiniMapState STATE = new MiniMapState();
    private static final int SIZE = 100;
    private static final int MARGIN = 4;
    private static final ResourceLocation CIRCLE_MASK = new ResourceLocation("journeymap", "minimap/circle-mask");
    /** The preset in use, 1 or 2. */
    private static int activePreset = 1;
    private static MapRenderer renderer;
    private static DynamicTexture circleMask;

    /**
     * The minimap's UI state, as plugins see it: active while it is shown.
     */
    public static UIState uiState() {
        Minecraft mc = Minecraft.func_71410_x();
        WorldClient world = mc.field_71441_e;
        // With no world the dimension is 0, and the state is inactive anyway.
        int dimension = world == null ? 0 : DimensionHelper.getDimension(world);
        MiniMapProperties properties = JourneymapClient.getInstance().getMiniMapProperties(activePreset);
        // Shown only with a world, the preset enabled, the API allowing it and the fullscreen map
        // not open.
        boolean active = world != null && properties.enabled.get() && JourneymapClient.getInstance().getStateHandler().isMinimapEnabledApi()
                && !(mc.field_71462_r instanceof Fullscreen);
        return new UIState(Context.UI.Minimap, active, dimension, properties.zoomLevel.get(), STATE.getApiMapType());
    }

    /**
     * Draws the minimap and its info slots on the HUD of the given size, when it is shown.
     */
    public static void drawOnHud(int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc.field_71439_g;
        UIState uiState = uiState();
        // Hidden, or no player yet to centre on: nothing is drawn, not even the info slots.
        if (!uiState.active || player == null) {
            return;
        }
        MiniMapProperties properties = JourneymapClient.getInstance().getMiniMapProperties(activePreset);
        RenderContext ctx = RenderBackends.get().context(null);
        // Top right corner: on a screen 480 wide the map spans x 376 to 476 and y 4 to 104.
        int x = screenWidth - SIZE - MARGIN;
        int y = MARGIN;
        // The mask goes first, so the map drawn after it shows only inside its outline.
        drawMask(ctx, properties.shape.get(), x, y);
        // Made once. The map type is set on every frame, so a type change shows on the next one.
        if (renderer == null) {
            renderer = new MapRenderer(STATE.getMapType());
        }
        renderer.mapType = STATE.getMapType();
        // Zoom and preset changes call requireRefresh, so the map is refreshed on the next frame
        // drawn.
        if (STATE.takeRefresh()) {
            renderer.refresh();
        }
        renderer.draw(ctx, uiState, player.field_70165_t, player.field_70161_v, properties.zoomLevel.get(), x, y, SIZE, SIZE, properties.showGrid.get(), properties.showEntityNames.get());
        // The mask's depth is cleared so the rest of the HUD is not clipped by it.
        RenderBackends.get().gl().clear(GL11.GL_DEPTH_BUFFER_BIT);
        // The info slots start 2 below the map.
        drawInfoSlots(ctx, x, y + SIZE + 2);
    }

    /** Writes the minimap's outline into the depth buffer, so the map draws only inside it. */
    private static void drawMask(RenderContext ctx, MiniMapProperties.Shape shape, int x, int y) {
        LayerSink sink;
        if (shape == MiniMapProperties.Shape.Circle) {
            // The circle is drawn once, white on a blank image the map's size, and kept under
            // CIRCLE_MASK for every later frame.
            if (circleMask == null) {
                BufferedImage image = ImageUtil.getNewBlankImage(SIZE, SIZE);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillOval(0, 0, SIZE, SIZE);
                g.dispose();
                circleMask = new DynamicTexture(image);
                Minecraft.func_71410_x().func_110434_K().func_110579_a(CIRCLE_MASK, circleMask);
            }
            sink = ctx.layer(RenderBackends.get().layers().minimapCircleMask(circleMask.func_110552_b()));
        } else {
            sink = ctx.layer(RenderBackends.get().layers().minimapRectangleMask());
        }
        RenderPose pose = ctx.currentPose();
        // Corners from bottom left, counter-clockwise on screen, each with its texture corner, so
        // the image is not flipped.
        sink.pos(pose, x, y + SIZE, 0).uv(0, 1).endVertex();
        sink.pos(pose, x + SIZE, y + SIZE, 0).uv(1, 1).endVertex();
        sink.pos(pose, x + SIZE, y, 0).uv(1, 0).endVertex();
        sink.pos(pose, x, y, 0).uv(0, 0).endVertex();
        ctx.flushLayers();
    }

    /** Each registered info slot's label, centred under the minimap in key order. */
    private static void drawInfoSlots(RenderContext ctx, int x, int y) {
        int lineY = y;
        // A TreeMap copy orders the slots by "modId:key" and takes them as they are now, so a
        // source registered meanwhile does not disturb the loop.
        for (ThemeLabelSource source : new TreeMap<>(ThemeLabelSource.values).values()) {
            DrawUtil.drawLabel(ctx, source.getLabel().func_150260_c(), x + SIZE / 2.0, lineY, DrawUtil.HAlign.Center, DrawUtil.VAlign.Below,
                    0x000000, 0.5f, 0xFFFFFF, 1f, 1, true);
            // Each line sits one text line plus 4 below the last.
            lineY += ctx.textLineHeight() + 4;
        }
    }

    public static MiniMapState state() {
        return STATE;
    }

    public static int getActivePreset() {
        return activePreset;
    }

    public static void setActivePreset(int preset) {
        // Each preset has its own zoom and shape, so the map is refreshed after a switch.
        activePreset = preset;
        STATE.requireRefresh();
    }

    /**
     * The minimap's map state, with the zoom of the active preset.
     */
    public static class MiniMapState extends MapState {
        /** Halves the blocks the minimap spans, within the field's range, and saves it. */
        public void minimapZoomIn() {
            MiniMapProperties properties = JourneymapClient.getInstance().getMiniMapProperties(activePreset);
            // Integer halving: 256 becomes 128.
            properties.zoomLevel.set(properties.zoomLevel.get() / 2).save();
            requireRefresh();
        }

        /** Doubles the blocks the minimap spans, within the field's range, and saves it. */
        public void minimapZoomOut() {
            MiniMapProperties properties = JourneymapClient.getInstance().getMiniMapProperties(activePreset);
            // Doubling: 128 becomes 256.
            properties.zoomLevel.set(properties.zoomLevel.get() * 2).save();
            requireRefresh();
        }
    }
}
