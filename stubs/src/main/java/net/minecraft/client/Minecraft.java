// Stand-in for Minecraft 1.7.10: the client: its player, its connection to the integrated server and its main-thread tasks.
package net.minecraft.client;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.player.EntityPlayerMP;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public EntityClientPlayerMP field_71439_g;
    /** The server-side player this client is connected as; null when not connected. */
    public EntityPlayerMP connection;
    private final TextureMap textureMapBlocks = new TextureMap();
    private final Queue<ListenableFutureTask<Object>> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    public TextureMap func_147117_R() {
        return textureMapBlocks;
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
                System.err.println("Error executing client task");
                e.getCause().printStackTrace();
            }
        }
        return ran;
    }
}
