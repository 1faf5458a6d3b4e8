/*
 * Maps keyboard shortcuts to minimap, fullscreen map, waypoint and option-screen actions and
 * dispatches key input to them. registerKeyBinds builds each binding with KeyRegistrationWrapper's
 * builder and keeps it in a public field; register files bindings by description in keyBindings
 * and, for UNIVERSAL and GUI contexts, under each screen class they name in screenBindings.
 * consume() drains queued presses of in-game and universal bindings and runs their plain actions,
 * while consume(screen, keyCode) runs the guarded action registered for the open screen's class.
 * Nothing dispatches until bindings are registered; getKeyBindings registers them when the map is
 * empty.
 */
package journeymap.client.event.handlers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import journeymap.client.Constants;
import journeymap.client.InternalStateHandler;
import journeymap.client.JourneymapClient;
import journeymap.client.event.handlers.keymapping.KeyRegistrationWrapper;
import journeymap.client.ui.UIManager;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.client.ui.minimap.MiniMap;
import journeymap.client.ui.option.OptionScreen;
import journeymap.client.ui.waypointmanager.WaypointManager;
import journeymap.common.properties.config.BooleanField;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import org.lwjgl.input.Keyboard;

/**
 * One shared instance is reached through getInstance; its binding fields stay null until
 * registerKeyBinds runs.
 */
public class KeybindingHandler {

    private static KeybindingHandler INSTANCE;
    public KeyRegistrationWrapper kbMapZoomin;
    public KeyRegistrationWrapper kbMapZoomout;
    public KeyRegistrationWrapper kbMapToggleType;
    /**
     * Shares KEY_B with kbFullscreenCreateWaypoint without conflict: this IN_GAME binding is run
     * only by consume(), while the GUI one is indexed only for screen dispatch under Fullscreen.
     */
    public KeyRegistrationWrapper kbCreateWaypoint;
    public KeyRegistrationWrapper kbToggleWaypointRendering;
    public KeyRegistrationWrapper kbToggleWaypointWorldRendering;
    /**
     * GUI-only with no plain action, so this binding does nothing outside the fullscreen map.
     */
    public KeyRegistrationWrapper kbToggleWaypointMapRendering;
    public KeyRegistrationWrapper kbToggleWaypoints;
    public KeyRegistrationWrapper kbFullscreenCreateWaypoint;
    public KeyRegistrationWrapper kbFullscreenChatPosition;
    /**
     * One key, two meanings: through consume() it calls getOrOpenFullscreenMap, and through screen
     * dispatch in Fullscreen with chat and search closed it calls closeAll, so pressing J twice
     * opens and then closes the map.
     */
    public KeyRegistrationWrapper kbFullscreenToggle;
    /**
     * Opened from Fullscreen, the manager gets the fullscreen map as its second argument; from
     * elsewhere both arguments are null. Inside WaypointManager the same key closes it unless its
     * search field has focus.
     */
    public KeyRegistrationWrapper kbWaypointManager;
    public KeyRegistrationWrapper kbMinimapToggle;
    public KeyRegistrationWrapper kbMinimapPreset;
    /**
     * In OptionScreen the close action is registered without a guard, so the key closes that
     * screen whenever screen dispatch reaches it.
     */
    public KeyRegistrationWrapper kbFullmapOptionsManager;
    /**
     * Each pan key shifts the canvas 16 units along one axis, with north and west negative: three
     * presses of Up call moveCanvas(0.0, -16.0) three times, a total shift of -48 in y.
     */
    public KeyRegistrationWrapper kbFullmapPanNorth;
    public KeyRegistrationWrapper kbFullmapPanSouth;
    public KeyRegistrationWrapper kbFullmapPanEast;
    public KeyRegistrationWrapper kbFullmapPanWest;
    public KeyRegistrationWrapper kbFullmapButtonHide;
    public KeyRegistrationWrapper kbEntityNameDisplay;
    /**
     * Held binding with no action: consume() skips it, and callers read its state through
     * isEntityNameHoldDown instead.
     */
    public KeyRegistrationWrapper kbEntityNameHold;
    public KeyRegistrationWrapper kbFullmapFollowPlayer;
    /**
     * Keyed by the binding's description, so a later binding with the same description replaces
     * the earlier entry here.
     */
    private final Map<String, KeyRegistrationWrapper> keyBindings = new HashMap<>();
    /**
     * Lists keep registration order, and consume(clz, keyCode) stops at the first binding in a
     * list whose key matches.
     */
    private final Map<Class<? extends GuiScreen>, List<KeyRegistrationWrapper>> screenBindings = new HashMap<>();

    /**
     * Creates every binding in a fixed sequence; calling it again builds new wrappers and
     * reassigns the fields.
     */
    public void registerKeyBinds() {
        // Zoom in on minimap or fullscreen
        kbMapZoomin = KeyRegistrationWrapper.builder(
                        "key.journeymap.zoom_in", KeyRegistrationWrapper.Context.UNIVERSAL, Keyboard.KEY_EQUALS)
                .withAction(() -> MiniMap.state().minimapZoomIn())
                .addScreenAction(Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().zoomIn())
                .register();

        // Zoom out on minimap or fullscreen
        kbMapZoomout = KeyRegistrationWrapper.builder(
                        "key.journeymap.zoom_out", KeyRegistrationWrapper.Context.UNIVERSAL, Keyboard.KEY_MINUS)
                .withAction(() -> MiniMap.state().minimapZoomOut())
                .addScreenAction(Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().zoomOut())
                .register();

        // Toggle minimap or fullscreen type
        kbMapToggleType = KeyRegistrationWrapper.builder(
                        "key.journeymap.minimap_type", KeyRegistrationWrapper.Context.UNIVERSAL, Keyboard.KEY_LBRACKET)
                .withAction(() -> MiniMap.state().toggleMapType())
                .addScreenAction(Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().toggleMapType())
                .register();

        // Change minimap preset
        kbMinimapPreset = KeyRegistrationWrapper.builder(
                        "key.journeymap.minimap_preset", KeyRegistrationWrapper.Context.IN_GAME, Keyboard.KEY_BACKSLASH)
                .withAction(UIManager.INSTANCE::switchMiniMapPreset)
                .register();

        // Create Waypoint - or a global waypoint when only global waypoints are allowed
        kbCreateWaypoint = KeyRegistrationWrapper.builder(
                        "key.journeymap.create_waypoint", KeyRegistrationWrapper.Context.IN_GAME, Keyboard.KEY_B)
                .withAction(() -> {
                    InternalStateHandler stateHandler = JourneymapClient.getInstance().getStateHandler();
                    // Three outcomes: a global-only world with server admin rights opens a
                    // global-scope editor, a global-only world without those rights does nothing,
                    // and otherwise the ordinary editor opens.
                    if (stateHandler.isGlobalWaypointsOnly()) {
                        if (stateHandler.canServerAdmin()) {
                            UIManager.INSTANCE.openWaypointEditor(null, null, true, WaypointScope.global());
                        }
                    } else {
                        UIManager.INSTANCE.openWaypointEditor(null, true);
                    }
                })
                .register();

        // Toggle rendering waypoints
        kbToggleWaypointRendering = KeyRegistrationWrapper.builder(
                        "key.journeymap.toggle_render_waypoints", KeyRegistrationWrapper.Context.UNIVERSAL)
                .withAction(WaypointStore::toggleWaypointRendering)
                .addScreenAction(Fullscreen.class, this::inFullscreenWithoutChat, WaypointStore::toggleWaypointRendering)
                .register();

        // Toggle rendering waypoints in-world
        kbToggleWaypointWorldRendering = KeyRegistrationWrapper.builder(
                        "key.journeymap.toggle_render_waypoints_world", KeyRegistrationWrapper.Context.IN_GAME)
                .withAction(this::toggleWorldWaypoints)
                .register();

        // Toggle rendering waypoints on map
        kbToggleWaypointMapRendering = KeyRegistrationWrapper.builder(
                        "key.journeymap.toggle_render_waypoints_map", KeyRegistrationWrapper.Context.GUI)
                .addScreenAction(Fullscreen.class, this::inFullscreenWithoutChat, this::toggleMapWaypoints)
                .register();

        // Toggle all waypoints rendering
        kbToggleWaypoints = KeyRegistrationWrapper.builder(
                        "key.journeymap.toggle_waypoints", KeyRegistrationWrapper.Context.UNIVERSAL)
                .withAction(WaypointStore::toggleAllWaypoints)
                .addScreenAction(Fullscreen.class, this::inFullscreenWithoutChat, WaypointStore::toggleAllWaypoints)
                .register();

        // Create fullscreen waypoint - or a global waypoint when only global waypoints are allowed
        kbFullscreenCreateWaypoint = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen_create_waypoint", KeyRegistrationWrapper.Context.GUI, Keyboard.KEY_B)
                .addScreenAction(Fullscreen.class, this::inFullscreenWithoutChat, () -> {
                    InternalStateHandler stateHandler = JourneymapClient.getInstance().getStateHandler();
                    // Mirrors the in-game create-waypoint rule but places the waypoint at the
                    // mouse position on the fullscreen map; a non-admin in a global-only world
                    // gets no waypoint.
                    if (stateHandler.isGlobalWaypointsOnly()) {
                        if (stateHandler.canServerAdmin()) {
                            getFullscreen().createGlobalWaypointAtMouse();
                        }
                    } else {
                        getFullscreen().createWaypointAtMouse();
                    }
                })
                .register();

        // Chat position marker keybinding
        kbFullscreenChatPosition = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen_chat_position", KeyRegistrationWrapper.Context.GUI, Keyboard.KEY_C)
                .addScreenAction(
                        Fullscreen.class,
                        this::inFullscreenWithoutChat,
                        () -> getFullscreen().chatPositionAtMouse())
                .register();

        // Toggle fullmap
        kbFullscreenToggle = KeyRegistrationWrapper.builder(
                        "key.journeymap.map_toggle_alt", KeyRegistrationWrapper.Context.UNIVERSAL, Keyboard.KEY_J)
                .withAction(UIManager.INSTANCE::getOrOpenFullscreenMap)
                .addScreenAction(Fullscreen.class, this::inFullscreenWithoutChat, UIManager.INSTANCE::closeAll)
                .register();

        // Open waypoint manager
        kbWaypointManager = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen_waypoints", KeyRegistrationWrapper.Context.UNIVERSAL, Keyboard.KEY_N)
                .withAction(() -> UIManager.INSTANCE.openWaypointManager(null, null))
                .addScreenAction(
                        Fullscreen.class,
                        this::inFullscreenWithoutChat,
                        () -> UIManager.INSTANCE.openWaypointManager(null, getFullscreen()))
                .addScreenAction(WaypointManager.class, this::inWaypointManager, UIManager.INSTANCE::closeWithKeyBind)
                .register();

        // Minimap on/off: m
        kbMinimapToggle = KeyRegistrationWrapper.builder(
                        "key.journeymap.minimap_toggle_alt", KeyRegistrationWrapper.Context.IN_GAME)
                .withFabricKeyCode(Keyboard.KEY_M)
                .withAction(UIManager.INSTANCE::toggleMinimap)
                .register();

        // Options manager
        kbFullmapOptionsManager = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen_options", KeyRegistrationWrapper.Context.GUI, Keyboard.KEY_O)
                .addScreenAction(
                        Fullscreen.class,
                        this::inFullscreenWithoutChat,
                        () -> UIManager.INSTANCE.openOptionsManager(getFullscreen()))
                .addScreenAction(OptionScreen.class, UIManager.INSTANCE::closeWithKeyBind)
                .register();

        // Pan map north
        kbFullmapPanNorth = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen.north", KeyRegistrationWrapper.Context.GUI, Keyboard.KEY_UP)
                .addScreenAction(
                        Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().moveCanvas(0.0, -16.0))
                .register();

        // Pan map south
        kbFullmapPanSouth = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen.south", KeyRegistrationWrapper.Context.GUI, Keyboard.KEY_DOWN)
                .addScreenAction(
                        Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().moveCanvas(0.0, 16.0))
                .register();

        // Pan map east
        kbFullmapPanEast = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen.east", KeyRegistrationWrapper.Context.GUI, Keyboard.KEY_RIGHT)
                .addScreenAction(
                        Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().moveCanvas(16.0, 0.0))
                .register();

        // Pan map west
        kbFullmapPanWest = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen.west", KeyRegistrationWrapper.Context.GUI, Keyboard.KEY_LEFT)
                .addScreenAction(
                        Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().moveCanvas(-16.0, 0.0))
                .register();

        // Center map on player
        kbFullmapFollowPlayer = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen_follow_player", KeyRegistrationWrapper.Context.GUI, Keyboard.KEY_F)
                .addScreenAction(Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().setFollow(true))
                .register();

        // Hide buttons
        kbFullmapButtonHide = KeyRegistrationWrapper.builder(
                        "key.journeymap.fullscreen.disable_buttons", KeyRegistrationWrapper.Context.GUI)
                .addScreenAction(
                        Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().hideButtons())
                .register();


        // Toggle name display: g
        kbEntityNameDisplay = KeyRegistrationWrapper.builder(
                        "key.journeymap.toggle_entity_names", KeyRegistrationWrapper.Context.UNIVERSAL, Keyboard.KEY_G)
                .withAction(UIManager.INSTANCE::toggleMiniMapEntityNames)
                .addScreenAction(
                        Fullscreen.class, this::inFullscreenWithoutChat, () -> getFullscreen().toggleEntityNames())
                .register();

        // Hold to show names temporarily: Tab
        kbEntityNameHold = KeyRegistrationWrapper.builder(
                        "key.journeymap.hold_entity_names", KeyRegistrationWrapper.Context.UNIVERSAL, Keyboard.KEY_TAB)
                .held()
                .register();
    }

    /**
     * Checks for null so it returns false, rather than failing, when called before
     * registerKeyBinds has run.
     */
    public boolean isEntityNameHoldDown() {
        return kbEntityNameHold != null && kbEntityNameHold.isHeldDown();
    }

    /**
     * Lazily creates the single instance on first call; that instance starts with no bindings.
     */
    public static KeybindingHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KeybindingHandler();
        }
        return INSTANCE;
    }

    /**
     * Registers on demand so the first caller sees a filled map; the map returned is the internal
     * one itself, not a copy.
     */
    public Map<String, KeyRegistrationWrapper> getKeyBindings() {
        if (keyBindings == null || keyBindings.isEmpty()) {
            registerKeyBinds();
        }
        return keyBindings;
    }

    /**
     * IN_GAME bindings go only into keyBindings. A duplicate description overwrites the entry in
     * keyBindings but is appended to screenBindings, so both wrappers can still answer screen
     * keys. Returns the same binding so callers can assign it directly.
     */
    public KeyRegistrationWrapper register(KeyRegistrationWrapper binding) {
        keyBindings.put(binding.description(), binding);

        KeyRegistrationWrapper.Context context = binding.context();
        if (KeyRegistrationWrapper.Context.UNIVERSAL == context || KeyRegistrationWrapper.Context.GUI == context) {
            for (Class<? extends GuiScreen> clz : binding.getScreenBindings().keySet()) {
                screenBindings.computeIfAbsent(clz, k -> new ArrayList<>()).add(binding);
            }
        }

        return binding;
    }

    /**
     * Runs the action of every in-game or universal (non-held) binding once for each queued press.
     *
     * @return true if any action ran
     */
    public boolean consume() {

        // Bindings with a null key binding, held bindings and GUI-only bindings are skipped.
        // Iteration follows HashMap order, so actions of different bindings do not run in
        // registration order.
        boolean anyRan = false;
        for (KeyRegistrationWrapper wrapper : keyBindings.values()) {
            if (wrapper.getKeyBinding() != null && !wrapper.isHeld()
                    && (wrapper.context() == KeyRegistrationWrapper.Context.IN_GAME
                    || wrapper.context() == KeyRegistrationWrapper.Context.UNIVERSAL)) {
                // Run the loop multiple times in case more than one action is queued.
                while (wrapper.getKeyBinding().func_151468_f()) {
                    wrapper.action().run();
                    anyRan = true;
                }
            }
        }
        return anyRan;
    }

    /**
     * Check the specific screen for matching key bindings based on which screen class they apply to.
     */
    public boolean consume(GuiScreen screen, int keyCode) {
        // The runtime class is matched exactly as a HashMap key, so a subclass of Fullscreen finds
        // no bindings unless they were registered under its own class.
        return consume(screen.getClass(), keyCode);
    }

    /**
     * Returns false when no list exists for the class, when no key matches, or when the first
     * matching binding's screen action returns false; for example, B pressed in Fullscreen with
     * chat open matches the fullscreen create-waypoint binding, its guard fails, and false comes
     * back.
     */
    public boolean consume(Class<? extends GuiScreen> clz, int keyCode) {
        List<KeyRegistrationWrapper> list = screenBindings.get(clz);
        if (list != null) {
            for (KeyRegistrationWrapper wrapper : list) {
                // Only the first matching binding is tried; the key is consumed only when its
                // guard let the action run, so a key typed into a focused field reaches the field.
                if (wrapper.getKeyBinding() != null && wrapper.matches(keyCode)) {
                    return wrapper.getScreenBindings().get(clz).run();
                }
            }
        }
        return false;
    }

    /**
     * Delegates to UIManager's getOrOpenFullscreenMap; every screen action here that calls it is
     * reached only after inFullscreenWithoutChat has confirmed that a Fullscreen is shown.
     */
    protected Fullscreen getFullscreen() {
        return UIManager.INSTANCE.getOrOpenFullscreenMap();
    }

    /**
     * Guard for every Fullscreen screen action: true only when field_71462_r of the func_71410_x
     * instance is a Fullscreen with neither chat open nor its search field focused, so typed
     * letters such as B or C reach those fields.
     */
    private boolean inFullscreenWithoutChat() {
        Minecraft mc = Minecraft.func_71410_x();
        return mc.field_71462_r instanceof Fullscreen
                && !((Fullscreen) mc.field_71462_r).isChatOpen()
                && !((Fullscreen) mc.field_71462_r).isSearchFocused();
    }

    /**
     * Same idea for WaypointManager: the closing key is ignored while its search field has focus,
     * so the letter can be typed.
     */
    private boolean inWaypointManager() {
        Minecraft mc = Minecraft.func_71410_x();
        return mc.field_71462_r instanceof WaypointManager
                && !((WaypointManager) mc.field_71462_r).isSearchFocused();
    }

    /**
     * Flips the stored renderWaypointsWorld value, so a true setting becomes false and the next
     * press restores it; with no screen action, it runs only through consume().
     */
    private void toggleWorldWaypoints() {
        BooleanField prop = JourneymapClient.getInstance().getWaypointProperties().renderWaypointsWorld;
        prop.set(!prop.get());
    }

    /**
     * Map counterpart of toggleWorldWaypoints, reached only through the Fullscreen screen action
     * of kbToggleWaypointMapRendering.
     */
    private void toggleMapWaypoints() {
        BooleanField prop = JourneymapClient.getInstance().getWaypointProperties().renderWaypointsMap;
        prop.set(!prop.get());
    }

    /**
     * Builds a new list of GUI and universal bindings on each call, ordered by the text
     * Constants.getString returns for each binding's func_151464_g value; IN_GAME bindings are
     * left out.
     */
    public List<KeyRegistrationWrapper> getInGuiKeybindings() {
        List<KeyRegistrationWrapper> list = new ArrayList<>();
        for (KeyRegistrationWrapper wrapper : keyBindings.values()) {
            if (wrapper.context() == KeyRegistrationWrapper.Context.GUI
                    || wrapper.context() == KeyRegistrationWrapper.Context.UNIVERSAL) {
                list.add(wrapper);
            }
        }
        list.sort(Comparator.comparing(kb -> Constants.getString(kb.getKeyBinding().func_151464_g())));
        return list;
    }
}
