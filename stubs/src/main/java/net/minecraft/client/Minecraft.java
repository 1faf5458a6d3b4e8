// Stand-in for Minecraft 1.7.10: the client: its player, its connection to the integrated server and its main-thread tasks.
package net.minecraft.client;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.SimpleReloadableResourceManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public EntityClientPlayerMP field_71439_g;
    /** The world the client is in; null while not connected. */
    public WorldClient field_71441_e;
    /** The game folder; the host sets it. */
    public File field_71412_D = new File(".");
    public final GameSettings field_71474_y = new GameSettings();
    /** The remote server joined; null in singleplayer. */
    private ServerData currentServerData;
    /** The server-side player this client is connected as; null when not connected. */
    public EntityPlayerMP connection;
    private final TextureMap textureMapBlocks = new TextureMap();
    private final Queue<ListenableFutureTask<Object>> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    /** The display size in pixels (the default window). */
    public int field_71443_c = 854;
    public int field_71440_d = 480;
    public final FontRenderer field_71466_p = new FontRenderer();
    public final EntityRenderer field_71460_t = new EntityRenderer();
    /** The open screen; null in game. */
    public GuiScreen field_71462_r;
    private final IResourceManager resourceManager = new SimpleReloadableResourceManager();
    private final TextureManager renderEngine = new TextureManager(resourceManager);
    private final Thread mcThread = Thread.currentThread();

    /** Milliseconds from a fixed point. */
    public static long func_71386_F() {
        return System.nanoTime() / 1000000L;
    }

    /**
     * Opens the screen (null closes the open one), or the one a listener of the GuiOpenEvent put in its place: the
     * old screen's func_146281_b is called, then the new one is sized to the scaled display and initialised
     * (func_146280_a).
     */
    public void func_147108_a(GuiScreen screen) {
        GuiOpenEvent event = new GuiOpenEvent(screen);
        // A cancelled event still changes the screen here, while Forge returns and keeps the old
        // one.
        MinecraftForge.EVENT_BUS.post(event);
        screen = event.gui;
        if (field_71462_r != null) {
            field_71462_r.func_146281_b();
        }
        // A null screen with no world stays null here, while Minecraft opens the main menu
        // instead.
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution resolution = new ScaledResolution(this, field_71443_c, field_71440_d);
            screen.func_146280_a(this, resolution.func_78326_a(), resolution.func_78328_b());
        }
    }

    public TextureManager func_110434_K() {
        return renderEngine;
    }

    public IResourceManager func_110442_L() {
        return resourceManager;
    }

    /** The integrated server: here the running server, as the host always runs one. */
    public MinecraftServer func_71401_C() {
        return MinecraftServer.func_71276_C();
    }

    /** Whether this is the client's thread; not while the host runs the server's tasks on it. */
    public boolean func_152345_ab() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        return Thread.currentThread() == mcThread && (server == null || !server.isRunningTasks());
    }

    /** True while the client plays on the integrated server. */
    public boolean func_71356_B() {
        return MinecraftServer.func_71276_C() != null;
    }

    public ServerData func_147104_D() {
        return currentServerData;
    }

    public TextureMap func_147117_R() {
        return textureMapBlocks;
    }

    /**
     * This always queues, even on the client's thread, where Minecraft runs the task at once.
     */
    public ListenableFuture<Object> func_152344_a(Runnable runnable) {
        ListenableFutureTask<Object> task = ListenableFutureTask.create(runnable, null);
        tasks.add(task);
        return task;
    }

    /** Runs the queued tasks; the host calls this each tick. */
    public boolean runTasks() {
        boolean ran = false;
        ListenableFutureTask<Object> task;
        while ((task = tasks.poll()) != null) {
            task.run();
            ran = true;
            try {
                task.get();
            } catch (InterruptedException | ExecutionException e) {
                System.err.println("Error executing client task");
                e.getCause().printStackTrace();
            }
        }
        return ran;
    }
}
