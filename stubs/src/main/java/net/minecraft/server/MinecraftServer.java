// Stand-in for Minecraft 1.7.10: the integrated server: its world folder, players, commands and main-thread tasks.
package net.minecraft.server;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.server.CommandTeleport;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;

public class MinecraftServer {
    private static MinecraftServer instance;

    private final File worldDir;
    private final ServerConfigurationManager configurationManager = new ServerConfigurationManager();
    private final CommandHandler commandManager = new CommandHandler();
    private final Queue<ListenableFutureTask<Object>> tasks = new ConcurrentLinkedQueue<>();
    private boolean runningTasks;
    /** The dimensions 0, -1 and 1, sharing one MapStorage in the world folder. */
    public WorldServer[] field_71305_c;
    private String serverOwner;
    private boolean openToLan;
    private boolean withoutMods;

    public MinecraftServer(File worldDir) {
        this.worldDir = worldDir;
        MapStorage mapStorage = new MapStorage(worldDir);
        this.field_71305_c = new WorldServer[] {
                new WorldServer(this, mapStorage, 0),
                new WorldServer(this, mapStorage, -1),
                new WorldServer(this, mapStorage, 1)};
        // Only the teleport command is registered; Minecraft's server registers its full command
        // set.
        commandManager.func_71560_a(new CommandTeleport());
        instance = this;
    }

    /** The world of the dimension; the overworld for an unknown id. */
    public WorldServer func_71218_a(int dimension) {
        for (WorldServer world : field_71305_c) {
            if (world.field_73011_w.field_76574_g == dimension) {
                return world;
            }
        }
        return field_71305_c[0];
    }

    /** The name of the player whose game hosts this server; null for a dedicated server. */
    public String func_71214_G() {
        return serverOwner;
    }

    public void func_71224_l(String owner) {
        this.serverOwner = owner;
    }

    /** Whether the server is hosted by a player's game (it has an owner). */
    public boolean func_71264_H() {
        return serverOwner != null;
    }

    /** Whether the integrated server is open to LAN: the host opens it when another player joins. */
    public boolean func_71344_c() {
        return openToLan;
    }

    public void openToLan() {
        this.openToLan = true;
    }

    /** A server that runs no mods: their channels and events do not reach it. */
    public boolean isWithoutMods() {
        return withoutMods;
    }

    public void setWithoutMods(boolean withoutMods) {
        this.withoutMods = withoutMods;
    }

    public static MinecraftServer func_71276_C() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public String func_71270_I() {
        return worldDir.getName();
    }

    public boolean func_71262_S() {
        // Always false in this stub; Minecraft's dedicated server returns true.
        return false;
    }

    public ServerConfigurationManager func_71203_ab() {
        return configurationManager;
    }

    public CommandHandler func_71187_D() {
        return commandManager;
    }

    public ListenableFuture<Object> func_152344_a(Runnable runnable) {
        ListenableFutureTask<Object> task = ListenableFutureTask.create(runnable, null);
        tasks.add(task);
        return task;
    }

    /**
     * Runs the queued tasks; the host calls this each tick, on the client's thread. While they run
     * that thread stands for the server's thread, so Minecraft.func_152345_ab is false meanwhile.
     */
    public boolean runTasks() {
        boolean ran = false;
        ListenableFutureTask<Object> task;
        runningTasks = true;
        try {
            while ((task = tasks.poll()) != null) {
                task.run();
                ran = true;
                try {
                    task.get();
                } catch (InterruptedException | ExecutionException e) {
                    System.err.println("Error executing server task");
                    e.getCause().printStackTrace();
                }
            }
        } finally {
            runningTasks = false;
        }
        return ran;
    }

    /** Whether the server is running its queued tasks (see runTasks). */
    public boolean isRunningTasks() {
        return runningTasks;
    }
}
