package journeymap.client.ui.fullscreen;

import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.JourneymapClient;
import journeymap.client.properties.FullMapProperties;
import journeymap.client.ui.UIManager;
import journeymap.client.ui.waypointmanager.WaypointChat;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.waypoint.WaypointScope;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.input.Mouse;

/**
 * The fullscreen map screen. The map itself is not drawn in this build; the screen keeps what the
 * map shows (centre, zoom, type) and turns the mouse position into a block position:
 * the map's width spans {@link FullMapProperties#zoomLevel} blocks, centred on the player while
 * following, else on the point the map was panned to.
 */
public class Fullscreen extends net.minecraft.client.gui.GuiScreen {
    private static final MapState STATE = new MapState();
    /** The centre while not following the player, in blocks. */
    private double centerBlockX;
    private double centerBlockZ;
    private boolean buttonsHidden;
    private boolean showEntityNames = true;

    /**
     * The fullscreen map's UI state, as plugins see it: active while this screen is open.
     */
    public static UIState uiState() {
        Minecraft mc = Minecraft.func_71410_x();
        WorldClient world = mc.field_71441_e;
        int dimension = world == null ? 0 : DimensionHelper.getDimension(world);
        return new UIState(Context.UI.Fullscreen, mc.field_71462_r instanceof Fullscreen, dimension,
                JourneymapClient.getInstance().getFullMapProperties().zoomLevel.get(), Context.MapType.Day);
    }

    public static MapState state() {
        return STATE;
    }

    /** Halves the blocks the map spans, within the field's range, and saves it. */
    public void zoomIn() {
        FullMapProperties properties = JourneymapClient.getInstance().getFullMapProperties();
        properties.zoomLevel.set(properties.zoomLevel.get() / 2).save();
        STATE.requireRefresh();
    }

    /** Doubles the blocks the map spans, within the field's range, and saves it. */
    public void zoomOut() {
        FullMapProperties properties = JourneymapClient.getInstance().getFullMapProperties();
        properties.zoomLevel.set(properties.zoomLevel.get() * 2).save();
        STATE.requireRefresh();
    }

    public void toggleMapType() {
        STATE.toggleMapType();
    }

    /**
     * Opens the waypoint editor for a new waypoint at the block under the mouse. Opened by its key,
     * but not as "opened with a hotkey": the key binding consumed the key event, character and all,
     * so the editor has no typed character to skip.
     */
    public void createWaypointAtMouse() {
        UIManager.INSTANCE.openWaypointEditor(getBlockAtMouse(), false);
    }

    /** Opens the waypoint editor for a new global waypoint at the block under the mouse (as above). */
    public void createGlobalWaypointAtMouse() {
        UIManager.INSTANCE.openWaypointEditor(getBlockAtMouse(), this, false, WaypointScope.global());
    }

    /** Opens chat with the position under the mouse typed in, in the waypoint chat form. */
    public void chatPositionAtMouse() {
        BlockPos pos = getBlockAtMouse();
        WorldClient world = field_146297_k.field_71441_e;
        int dimension = world == null ? 0 : DimensionHelper.getDimension(world);
        field_146297_k.func_147108_a(new WaypointChat(
                "[x:" + pos.getX() + ", y:" + pos.getY() + ", z:" + pos.getZ() + ", dim:" + dimension + "]"));
    }

    /**
     * Pans the map by the given GUI pixels (positive x east, positive y south); the map stops
     * following the player.
     */
    public void moveCanvas(double deltaX, double deltaY) {
        if (STATE.follow.get()) {
            EntityPlayer player = field_146297_k.field_71439_g;
            centerBlockX = player.field_70165_t;
            centerBlockZ = player.field_70161_v;
        }
        double blocksPerPixel = blocksPerPixel();
        centerBlockX += deltaX * blocksPerPixel;
        centerBlockZ += deltaY * blocksPerPixel;
        setFollow(false);
    }

    public void setFollow(boolean follow) {
        STATE.follow.set(follow);
        STATE.requireRefresh();
    }

    /** Hides the map's buttons, or shows them again. */
    public void hideButtons() {
        buttonsHidden = !buttonsHidden;
    }

    /** Shows entity names on the map, or hides them. */
    public void toggleEntityNames() {
        showEntityNames = !showEntityNames;
        STATE.requireRefresh();
    }

    /** Chat opens as its own screen (WaypointChat), never over this one. */
    public boolean isChatOpen() {
        return field_146297_k.field_71462_r != this;
    }

    /** The map has no search field in this build, so none has focus. */
    public boolean isSearchFocused() {
        return false;
    }

    /** The block under the mouse, at the player's height. */
    public BlockPos getBlockAtMouse() {
        int mouseX = Mouse.getX() * field_146294_l / field_146297_k.field_71443_c;
        int mouseY = field_146295_m - Mouse.getY() * field_146295_m / field_146297_k.field_71440_d - 1;
        EntityPlayer player = field_146297_k.field_71439_g;
        double centerX = STATE.follow.get() ? player.field_70165_t : centerBlockX;
        double centerZ = STATE.follow.get() ? player.field_70161_v : centerBlockZ;
        double blocksPerPixel = blocksPerPixel();
        return new BlockPos((int) Math.floor(centerX + (mouseX - field_146294_l / 2.0) * blocksPerPixel),
                (int) Math.floor(player.field_70163_u),
                (int) Math.floor(centerZ + (mouseY - field_146295_m / 2.0) * blocksPerPixel));
    }

    private double blocksPerPixel() {
        return JourneymapClient.getInstance().getFullMapProperties().zoomLevel.get() / (double) field_146294_l;
    }

    /** Draws the map's title: the centre and zoom. */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        EntityPlayer player = field_146297_k.field_71439_g;
        double centerX = STATE.follow.get() && player != null ? player.field_70165_t : centerBlockX;
        double centerZ = STATE.follow.get() && player != null ? player.field_70161_v : centerBlockZ;
        field_146289_q.func_78261_a("Map " + STATE.getMapType() + " at " + (int) Math.floor(centerX) + ", "
                + (int) Math.floor(centerZ) + ", " + JourneymapClient.getInstance().getFullMapProperties().zoomLevel.get()
                + " blocks wide" + (STATE.follow.get() ? ", following" : ""), 2, 2, 0xFFFFFF);
        if (!buttonsHidden) {
            super.func_73863_a(mouseX, mouseY, partialTicks);
        }
    }
}
