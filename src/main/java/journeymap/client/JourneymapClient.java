package journeymap.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import journeymap.api.client.impl.ClientAPI;
import journeymap.client.cartography.color.ColorManager;
import journeymap.client.data.DataCache;
import journeymap.client.io.FileHandler;
import journeymap.client.log.ChatLog;
import journeymap.client.model.region.LodChainRegistry;
import journeymap.client.model.region.LodRegionCache;
import journeymap.client.properties.ClientPropertiesBase;
import journeymap.client.properties.CoreProperties;
import journeymap.client.properties.FullMapProperties;
import journeymap.client.properties.MiniMapProperties;
import journeymap.client.properties.TopoProperties;
import journeymap.client.properties.WaypointProperties;
import journeymap.client.properties.WebMapProperties;
import journeymap.client.task.main.IMainThreadTask;
import journeymap.client.task.multi.ITaskManager;
import journeymap.client.task.multi.MapPlayerTask;
import journeymap.client.task.multi.TaskController;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.common.Journeymap;
import journeymap.common.chunk.JMChunkCache;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.network.dispatch.ClientNetworkDispatcher;
import journeymap.common.network.handler.ClientPacketHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;

/**
 * The client side of the mod: connection state, network dispatch and handling, options, and the
 * tasks run on the client thread or in the background. One instance, made at pre-init.
 * <p>
 * Joining a world resets the waypoints for it and starts mapping; leaving stops mapping and
 * forgets the connection.
 */
public class JourneymapClient {
    /** Client ticks between two writes of the region images changed. */
    private static final int IMAGE_WRITE_INTERVAL = 200;

    /**
     * Set by the constructor, so it is null until the instance exists and is replaced if another
     * is made.
     */
    private static JourneymapClient instance;

    private final InternalStateHandler stateHandler = new InternalStateHandler();
    private final ClientNetworkDispatcher dispatcher = new ClientNetworkDispatcher();
    private final ClientPacketHandler packetHandler = new ClientPacketHandler();
    private final WaypointProperties waypointProperties = new WaypointProperties();
    /** The other options; null until loadConfigProperties. */
    private CoreProperties coreProperties;
    private FullMapProperties fullMapProperties;
    private MiniMapProperties miniMapProperties1;
    private MiniMapProperties miniMapProperties2;
    private WebMapProperties webMapProperties;
    private TopoProperties topoProperties;
    private final Queue<IMainThreadTask> mainThreadTasks = new ConcurrentLinkedQueue<>();
    private final TaskController taskController = new TaskController();
    /**
     * One thread, so one-off tasks run one at a time in submission order; daemon, so it never
     * keeps the JVM alive at exit.
     */
    private final ExecutorService oneOffExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Map one-off task");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile, so a change is seen at once by threads other than the writer.
     */
    private volatile boolean mapping;
    /** While set, mapping is held off (for example while an import replaces the map files). */
    private volatile boolean mappingSuspended;
    /** The dimension mapping started in, or null when no world was loaded then. */
    private Integer mappingDimension;
    /** Client ticks since mapping started. */
    private int mappingTicks;

    public JourneymapClient() {
        instance = this;
    }

    public static JourneymapClient getInstance() {
        return instance;
    }

    public InternalStateHandler getStateHandler() {
        return stateHandler;
    }

    public ClientNetworkDispatcher getDispatcher() {
        return dispatcher;
    }

    public ClientPacketHandler getPacketHandler() {
        return packetHandler;
    }

    public WaypointProperties getWaypointProperties() {
        return waypointProperties;
    }

    /** Null until loadConfigProperties has run. */
    public CoreProperties getCoreProperties() {
        return coreProperties;
    }

    public FullMapProperties getFullMapProperties() {
        return fullMapProperties;
    }

    /** The options of minimap preset 1 or 2. */
    public MiniMapProperties getMiniMapProperties(int id) {
        // Any id other than 1 gives preset 2.
        return id == 1 ? miniMapProperties1 : miniMapProperties2;
    }

    public WebMapProperties getWebMapProperties() {
        return webMapProperties;
    }

    public TopoProperties getTopoProperties() {
        return topoProperties;
    }

    /**
     * Creates the options and reads each from its file under the config folder; a missing file is
     * written with the defaults. A file that cannot be read is logged and its defaults kept.
     */
    public void loadConfigProperties() {
        // Fresh objects on every call; anything still holding the old ones keeps reading the old
        // options.
        coreProperties = new CoreProperties();
        fullMapProperties = new FullMapProperties();
        miniMapProperties1 = new MiniMapProperties(1);
        miniMapProperties2 = new MiniMapProperties(2);
        webMapProperties = new WebMapProperties();
        topoProperties = new TopoProperties();
        // waypointProperties is made with the client rather than here, but it is loaded in the
        // same loop.
        for (ClientPropertiesBase properties : new ClientPropertiesBase[]{coreProperties, fullMapProperties,
                miniMapProperties1, miniMapProperties2, waypointProperties, webMapProperties, topoProperties}) {
            // Caught per file, so one unreadable file does not stop the others from loading.
            try {
                properties.load(properties.getFile(), true);
            } catch (Exception e) {
                Journeymap.getLogger().error("Cannot read {}: {}", properties.getFile(), e.toString());
            }
        }
    }

    /** Whether a world is loaded and being mapped. */
    public boolean isMapping() {
        return mapping;
    }

    /**
     * The current world's id: its folder name in singleplayer, the server address otherwise; null
     * while no world is loaded.
     */
    public String getCurrentWorldId() {
        return FileHandler.getWorldName(Minecraft.func_71410_x());
    }

    /**
     * Called on the client thread once the client has joined a world. The integrated server runs
     * this mod, so a local connection is one to a server with this mod; a remote server becomes
     * one when it sends its waypoint scopes (ClientPacketHandler). The waypoints are then reset for
     * it and mapping starts.
     */
    public void onConnected(boolean isLocal) {
        // The connection state is set before the waypoints are reset, because they are reset for
        // this connection.
        stateHandler.onConnect(isLocal);
        Journeymap.getLogger().info("Connected (local={}), world id {}", isLocal, getCurrentWorldId());
        WaypointHandler.getInstance().reset();
        startMapping();
    }

    /**
     * Called on the client thread after the client left the world. The waypoints are reset for no
     * connection, which empties the stores.
     */
    public void onDisconnected() {
        // Mapping stops first; the state is cleared before the waypoint reset, so the waypoints
        // are reset for no connection.
        stopMapping();
        stateHandler.reset();
        WaypointHandler.getInstance().reset();
        Journeymap.getLogger().info("Disconnected");
    }

    /**
     * Starts mapping the current world: the colour palettes are read, the plugins' data folder is
     * looked up and the plugins are told mapping started. The chunks around the player are mapped
     * from the next tick on.
     */
    public void startMapping() {
        mapping = true;
        // With mappingTicks at 0, the next tick maps at once, since 0 % interval is 0.
        mappingTicks = 0;
        MapPlayerTask.reset();
        ClientAPI.INSTANCE.refreshDataPathCache(false);
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        // Kept for stopMapping, which may run after the world is gone.
        mappingDimension = world == null ? null : DimensionHelper.getDimension(world);
        if (world != null) {
            ColorManager.INSTANCE.loadPalettes(FileHandler.getJMWorldDir(Minecraft.func_71410_x()));
        }
        // Without a world there is no dimension, and plugins are told neither that mapping started
        // nor that it stopped.
        if (mappingDimension != null) {
            ClientAPI.INSTANCE.getClientEventManager().fireMappingEvent(true, mappingDimension);
        }
    }

    /**
     * Stops mapping: the long-running tasks stop, the changed region images are written and all
     * let go, the chunk and LOD stores closed; the plugins are told (for the dimension mapping
     * started in, as the world may already be gone), their overlays and the server's dropped, and
     * the data folder forgotten.
     */
    public void stopMapping() {
        // Guards against a second stop, so the tasks, writes and plugin events below run once per
        // start.
        if (!mapping) {
            return;
        }
        mapping = false;
        taskController.disableTasks();
        // Written before the holders are let go, so changes since the last periodic write are
        // saved.
        DataCache.INSTANCE.writeRegionImages();
        DataCache.INSTANCE.invalidateRegionHolders();
        JMChunkCache.INSTANCE.close();
        // The LOD stores are keyed by map type only, so they must not outlive the world.
        LodRegionCache.INSTANCE.clear();
        LodChainRegistry.INSTANCE.clear();
        if (mappingDimension != null) {
            ClientAPI.INSTANCE.getClientEventManager().fireMappingEvent(false, mappingDimension);
        }
        packetHandler.clearOverlays();
        ClientAPI.INSTANCE.purge();
        ClientAPI.INSTANCE.refreshDataPathCache(true);
    }

    /**
     * Stops mapping as stopMapping(); when announce is set the player is told in chat.
     */
    public void stopMapping(boolean announce) {
        // Read before stopping, because stopMapping clears the flag; only an actual stop is
        // announced.
        boolean wasMapping = mapping;
        stopMapping();
        if (announce && wasMapping) {
            ChatLog.announceI18N("jm.common.mapping_stopped");
        }
    }

    /**
     * Called at the end of each client tick: while mapping (not suspended) in a world, maps the
     * chunks around the player every mappingInterval ticks, lets the task managers do their next
     * step, and writes the changed region images every {@value #IMAGE_WRITE_INTERVAL} ticks.
     */
    public void performMappingTasks() {
        Minecraft mc = Minecraft.func_71410_x();
        // Returning before the increment means no ticks are counted while idle or suspended, so
        // the intervals resume where they left off.
        if (!mapping || mappingSuspended || mc.field_71441_e == null || mc.field_71439_g == null) {
            return;
        }
        // Needs loadConfigProperties to have run, and a positive interval, since % by 0 throws
        // ArithmeticException. With 5, mapping runs on ticks 0, 5, 10 and so on.
        if (mappingTicks % coreProperties.mappingInterval.get() == 0) {
            MapPlayerTask.mapAroundPlayer(mc);
        }
        taskController.performTasks();
        // Incremented after the mapping check, so mapping first runs on tick 0 and the first image
        // write comes on the 200th tick.
        if (++mappingTicks % IMAGE_WRITE_INTERVAL == 0) {
            DataCache.INSTANCE.writeRegionImages();
        }
    }

    public boolean isMappingSuspended() {
        return mappingSuspended;
    }

    public void setMappingSuspended(boolean mappingSuspended) {
        this.mappingSuspended = mappingSuspended;
    }

    /**
     * Queues a task for the client thread; it runs at the end of the next client tick.
     */
    public void queueMainThreadTask(IMainThreadTask task) {
        mainThreadTasks.add(task);
    }

    /**
     * Runs the tasks queued before this call, on the client thread. A task that returns a
     * follow-up has it queued for the next tick; a task that throws is logged and dropped.
     */
    public void performMainThreadTasks() {
        Minecraft mc = Minecraft.func_71410_x();
        List<IMainThreadTask> followUps = new ArrayList<>();
        // The count is fixed first, so tasks queued during this loop, by a task or by another
        // thread, wait for the next call.
        for (int count = mainThreadTasks.size(); count > 0; count--) {
            IMainThreadTask task = mainThreadTasks.poll();
            // Stops early if the queue runs empty before the counted number of tasks.
            if (task == null) {
                break;
            }
            try {
                IMainThreadTask next = task.perform(mc, this);
                if (next != null) {
                    followUps.add(next);
                }
            } catch (Throwable t) {
                // Throwable is caught, so even an Error from one task does not stop the others or
                // the tick.
                Journeymap.getLogger().error("Main thread task {} failed", task.getName(), t);
            }
        }
        // Follow-ups are queued only after the loop, so a task that keeps returning one runs once
        // per tick instead of looping forever.
        mainThreadTasks.addAll(followUps);
    }

    /**
     * Turns the long-running task of the manager on (with the parameters) or off.
     */
    public void toggleTask(Class<? extends ITaskManager> managerClass, boolean enable, Object params) {
        taskController.toggleTask(managerClass, enable, params);
    }

    /**
     * Runs the task once on a background thread.
     */
    public void queueOneOff(Runnable runnable) throws Exception {
        // Runs after any one-off tasks already queued, on the single background thread.
        oneOffExecutor.execute(runnable);
    }
}
