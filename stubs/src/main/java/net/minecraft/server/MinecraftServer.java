// Stand-in for Minecraft 1.7.10: the integrated server: its world folder, players, commands and main-thread tasks.
package net.minecraft.server;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import net.minecraft.command.CommandHandler;
import net.minecraft.server.management.ServerConfigurationManager;

public class MinecraftServer {
    private static MinecraftServer instance;

    private final File worldDir;
    private final ServerConfigurationManager configurationManager = new ServerConfigurationManager();
    private final CommandHandler commandManager = new CommandHandler();
    private final Queue<ListenableFutureTask<Object>> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(File worldDir) {
        this.worldDir = worldDir;
        instance = this;
    }

    public static MinecraftServer func_71276_C() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public File worldDir() {
        return worldDir;
    }

    public String func_71270_I() {
        return worldDir.getName();
    }

    public boolean func_71262_S() {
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
                System.err.println("Error executing server task");
                e.getCause().printStackTrace();
            }
        }
        return ran;
    }
}
