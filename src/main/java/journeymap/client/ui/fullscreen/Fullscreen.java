package journeymap.client.ui.fullscreen;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import journeymap.api.client.impl.ClientAPI;
import journeymap.api.client.impl.ThemeButtonDisplayFactory;
import journeymap.api.client.impl.ThemeToolbarDisplayFactory;
import journeymap.api.services.EventBus;
import journeymap.api.v2.client.display.IOverlayListener;
import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.util.BlockPos;
import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.cartography.color.ColorManager;
import journeymap.client.properties.FullMapProperties;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.draw.OverlayDrawStep;
import journeymap.client.render.map.MapRenderer;
import journeymap.client.ui.UIManager;
import journeymap.client.ui.colorpalette.ColorPaletteScreen;
import journeymap.client.ui.colorpalette.MobsAndPlayersColorEditor;
import journeymap.client.ui.component.ButtonList;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.dialog.AutoMapPopup;
import journeymap.client.ui.dialog.DeleteMapPopup;
import journeymap.client.ui.dialog.import_export.ImportExportPopup;
import journeymap.client.ui.theme.Theme;
import journeymap.client.ui.theme.ThemeToolbar;
import journeymap.client.ui.waypointmanager.WaypointChat;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.waypoint.WaypointScope;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.input.Mouse;

/**
 * The fullscreen map screen: the map drawn over the whole screen through a {@link MapRenderer},
 * its width spanning {@link FullMapProperties#zoomLevel} blocks, centred on the player while
 * following, else on the point the map was panned to. A column of menu buttons on the left opens
 * the map's dialogs; the buttons plugins add (and their toolbars) sit in rows at the bottom right.
 * A click on the map that no button takes goes to the interactive overlays under it, topmost
 * first, until a listener handles it; a mouse move is told to every one under the mouse.
 */
public class Fullscreen extends net.minecraft.client.gui.GuiScreen {
    /**
     * Static, so the map type and follow flag are shared by every instance and outlast closing the
     * screen.
     */
    private static final MapState STATE = new MapState();
    /**
     * Measured from the previous click that reached the overlays. Clicks taken by a button return
     * earlier and do not set lastClickTime.
     */
    private static final int DOUBLE_CLICK_MILLIS = 250;
    private final Theme theme = new Theme("default");
    private final MapRenderer renderer = new MapRenderer(STATE.getMapType());
    private final ButtonList menuButtons = new ButtonList();
    private final List<ThemeToolbar> toolbars = new ArrayList<>();
    private long lastClickTime;
    /**
     * Start at -1 so the first frame always counts as a mouse move.
     */
    private int lastMouseX = -1;
    private int lastMouseY = -1;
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
        // Dimension 0 stands when there is no world.
        int dimension = world == null ? 0 : DimensionHelper.getDimension(world);
        return new UIState(Context.UI.Fullscreen, mc.field_71462_r instanceof Fullscreen, dimension,
                JourneymapClient.getInstance().getFullMapProperties().zoomLevel.get(), STATE.getApiMapType());
    }

    public static MapState state() {
        return STATE;
    }

    /** Halves the blocks the map spans, within the field's range, and saves it. */
    public void zoomIn() {
        FullMapProperties properties = JourneymapClient.getInstance().getFullMapProperties();
        properties.zoomLevel.set(properties.zoomLevel.get() / 2).save();
        // The map is drawn anew on the next frame, when func_73863_a takes the flag.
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
        // While following, centerBlockX and centerBlockZ are out of date. They take the player's
        // position first, so panning starts from the view on screen.
        if (STATE.follow.get()) {
            EntityPlayer player = field_146297_k.field_71439_g;
            centerBlockX = player.field_70165_t;
            centerBlockZ = player.field_70161_v;
        }
        // A map 512 blocks wide on a 256-pixel-wide GUI gives 2 blocks a pixel, so a 10-pixel drag
        // pans 20 blocks.
        double blocksPerPixel = blocksPerPixel();
        centerBlockX += deltaX * blocksPerPixel;
        centerBlockZ += deltaY * blocksPerPixel;
        // setFollow also asks for a refresh.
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
        // True whenever any other screen is current, not only chat.
        return field_146297_k.field_71462_r != this;
    }

    /** The map screen has no search field (unlike the waypoint manager), so none has focus. */
    public boolean isSearchFocused() {
        return false;
    }

    /** The block under the mouse, at the player's height. */
    public BlockPos getBlockAtMouse() {
        // Raw mouse pixels are scaled to GUI pixels, and y is flipped because the raw origin is at
        // the bottom. On a 1920-pixel display with a 480-wide GUI, raw x 960 becomes 240.
        int mouseX = Mouse.getX() * field_146294_l / field_146297_k.field_71443_c;
        int mouseY = field_146295_m - Mouse.getY() * field_146295_m / field_146297_k.field_71440_d - 1;
        EntityPlayer player = field_146297_k.field_71439_g;
        double centerX = STATE.follow.get() ? player.field_70165_t : centerBlockX;
        double centerZ = STATE.follow.get() ? player.field_70161_v : centerBlockZ;
        double blocksPerPixel = blocksPerPixel();
        // The offset from the screen centre in GUI pixels, times blocks per pixel, added to the
        // centre. floor makes -0.5 become -1, not 0.
        return new BlockPos((int) Math.floor(centerX + (mouseX - field_146294_l / 2.0) * blocksPerPixel),
                (int) Math.floor(player.field_70163_u),
                (int) Math.floor(centerZ + (mouseY - field_146295_m / 2.0) * blocksPerPixel));
    }

    private double blocksPerPixel() {
        // The same scale is used across and down, so a block is as tall as it is wide.
        return JourneymapClient.getInstance().getFullMapProperties().zoomLevel.get() / (double) field_146294_l;
    }

    /**
     * The menu column, then the plugins' buttons: those added on the add-on button event in one
     * toolbar at the bottom right, each toolbar built on the custom toolbar event in a row above.
     */
    @Override
    public void func_73866_w_() {
        // menuButtons and toolbars are this screen's own lists and are rebuilt here on every init,
        // resize included.
        menuButtons.clear();
        menuButtons.add(new Button(Constants.getString("jm.fullscreen.automap"), b -> new AutoMapPopup().display()));
        menuButtons.add(new Button(Constants.getString("jm.fullscreen.delete_map"), b -> new DeleteMapPopup().display()));
        menuButtons.add(new Button(Constants.getString("jm.fullscreen.import_export"), b -> new ImportExportPopup().display()));
        menuButtons.add(new Button(Constants.getString("jm.fullscreen.color_palette"), b -> field_146297_k.func_147108_a(
                new ColorPaletteScreen(this, ColorManager.INSTANCE.getDefaultPalette(), ColorManager.INSTANCE.getGlobalPalette(), ColorManager.INSTANCE.getWorldPalette()))));
        menuButtons.add(new Button(Constants.getString("jm.fullscreen.mob_colors"), b -> field_146297_k.func_147108_a(new MobsAndPlayersColorEditor(this))));
        menuButtons.add(new Button(Constants.getString("jm.fullscreen.options"), b -> UIManager.INSTANCE.openOptionsManager(this)));
        menuButtons.add(new Button(gridLabel(), b -> {
            FullMapProperties properties = JourneymapClient.getInstance().getFullMapProperties();
            properties.showGrid.set(!properties.showGrid.get()).save();
            // The label is fixed when the button is made, so it is set again after the toggle.
            b.field_146126_j = gridLabel();
        }));
        // The widest button sets the width of all of them, so the column is even.
        int width = 0;
        for (Button button : menuButtons) {
            width = Math.max(width, button.jmGetWidth());
        }
        // Starts at 14, below the title line drawn at y 2.
        int y = 14;
        for (Button button : menuButtons) {
            button.setWidth(width);
            button.setPosition(2, y);
            y += button.getHeight() + 2;
        }
        field_146292_n.addAll(menuButtons);

        toolbars.clear();
        ThemeButtonDisplayFactory buttonFactory = new ThemeButtonDisplayFactory(theme);
        // The factory is read only after the event is posted, so it holds what the handlers added.
        EventBus.post(new FullscreenDisplayEvent.AddonButtonDisplayEvent(buttonFactory));
        toolbars.add(new ThemeToolbar(theme, new ButtonList(new ArrayList<GuiButton>(buttonFactory.getThemeButtonList()))));
        ThemeToolbarDisplayFactory toolbarFactory = new ThemeToolbarDisplayFactory(theme, this);
        EventBus.post(new FullscreenDisplayEvent.CustomToolbarEvent(toolbarFactory));
        toolbars.addAll(toolbarFactory.getToolbarList());
        // The first toolbar (the add-on buttons) sits 24 pixels above the bottom. Each later
        // toolbar goes one row higher, 6 pixels apart.
        int rowY = field_146295_m - 24;
        for (ThemeToolbar toolbar : toolbars) {
            toolbar.layoutHorizontal(field_146294_l - 4, rowY, false, 2);
            field_146292_n.addAll(toolbar.getButtonList());
            rowY -= toolbar.getButtonList().getHeight() + 6;
        }
    }

    private static String gridLabel() {
        return Constants.getString(JourneymapClient.getInstance().getFullMapProperties().showGrid.get() ? "jm.fullscreen.grid_hide" : "jm.fullscreen.grid_show");
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Only the mod's own Button reacts; other GuiButtons are ignored.
        if (button instanceof Button) {
            ((Button) button).onPress();
        }
    }

    /**
     * A press on a shown button goes to the button; elsewhere it goes to the interactive
     * overlays under the mouse (topmost first) until one's listener says it handled it.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // While the buttons are hidden none takes a click, so every click goes to the overlays.
        for (GuiButton button : field_146292_n) {
            if (!buttonsHidden && button.func_146116_c(field_146297_k, mouseX, mouseY)) {
                super.func_73864_a(mouseX, mouseY, mouseButton);
                return;
            }
        }
        long now = System.currentTimeMillis();
        // The first click after opening is never a double click, since lastClickTime starts at 0.
        boolean doubleClick = now - lastClickTime < DOUBLE_CLICK_MILLIS;
        lastClickTime = now;
        UIState uiState = uiState();
        for (IOverlayListener listener : listenersAt(uiState, mouseX, mouseY)) {
            if (listener.onMouseClick(uiState, new Point2D.Double(mouseX, mouseY), blockAt(mouseX, mouseY), mouseButton, doubleClick)) {
                return;
            }
        }
    }

    /** The listeners of the interactive overlays drawn under the point, topmost first. */
    private List<IOverlayListener> listenersAt(UIState uiState, int x, int y) {
        List<IOverlayListener> listeners = new ArrayList<>();
        List<OverlayDrawStep> steps = ClientAPI.INSTANCE.getInteractiveDrawSteps(uiState).drawSteps();
        // Walks backwards, so the step drawn last (on top) comes first.
        for (int i = steps.size() - 1; i >= 0; i--) {
            IOverlayListener listener = steps.get(i).getOverlay().getOverlayListener();
            if (listener != null && steps.get(i).isUnder(x, y)) {
                listeners.add(listener);
            }
        }
        return listeners;
    }

    /** The block drawn under the point, at the player's height. */
    private BlockPos blockAt(int x, int y) {
        // Goes through the renderer's mapping of screen to blocks, not the centre-and-scale sum of
        // getBlockAtMouse.
        Point2D.Double block = renderer.toBlock(x, y);
        return new BlockPos((int) Math.floor(block.x), (int) Math.floor(field_146297_k.field_71439_g.field_70163_u), (int) Math.floor(block.y));
    }

    /** Draws the map, its title (the map type, centre and zoom) and, unless hidden, the buttons. */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        EntityPlayer player = field_146297_k.field_71439_g;
        // Without a player, the stored centre is used even while following.
        double centerX = STATE.follow.get() && player != null ? player.field_70165_t : centerBlockX;
        double centerZ = STATE.follow.get() && player != null ? player.field_70161_v : centerBlockZ;
        FullMapProperties properties = JourneymapClient.getInstance().getFullMapProperties();
        renderer.mapType = STATE.getMapType();
        // takeRefresh clears the flag, so each request redraws the map once.
        if (STATE.takeRefresh()) {
            renderer.refresh();
        }
        renderer.draw(RenderBackends.get().context(null), uiState(), centerX, centerZ, properties.zoomLevel.get(),
                0, 0, field_146294_l, field_146295_m, properties.showGrid.get(), showEntityNames);
        field_146289_q.func_78261_a("Map " + STATE.getMapType() + " at " + (int) Math.floor(centerX) + ", "
                + (int) Math.floor(centerZ) + ", " + properties.zoomLevel.get()
                + " blocks wide" + (STATE.follow.get() ? ", following" : ""), 2, 2, 0xFFFFFF);
        // Listeners hear of a move only when the mouse position changes, not on every frame.
        if (mouseX != lastMouseX || mouseY != lastMouseY) {
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            UIState uiState = uiState();
            listenersAt(uiState, mouseX, mouseY).forEach(listener -> listener.onMouseMove(uiState, new Point2D.Double(mouseX, mouseY), blockAt(mouseX, mouseY)));
        }
        // Drawn after the map and title, so the buttons are on top.
        if (!buttonsHidden) {
            menuButtons.draw(mouseX, mouseY);
            toolbars.forEach(toolbar -> toolbar.draw(mouseX, mouseY));
        }
    }
}
