package journeymap.client.texture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

/**
 * Runs overlay texture work (texture creation, registration and release) on the client thread,
 * which owns the GL context.
 */
interface OverlayTextureDispatcher
{
    /**
     * The dispatcher onto the game's client thread.
     */
    static OverlayTextureDispatcher production()
    {
        // One shared stateless instance serves every caller.
        return ClientThreadDispatcher.INSTANCE;
    }

    /**
     * Runs the task on the client thread, directly when already on it, and waits for its result.
     * A failure of the task is rethrown unchecked.
     */
    <T> T executeOrWait(Supplier<T> task);

    /**
     * Hands the task to the client thread without waiting. It may run before this returns when
     * called on the client thread; a rejected task throws.
     */
    void enqueue(Runnable task);

    enum ClientThreadDispatcher implements OverlayTextureDispatcher
    {
        INSTANCE;

        @Override
        public <T> T executeOrWait(Supplier<T> task)
        {
            Minecraft minecraft = Minecraft.func_71410_x();
            // Runs inline on the client thread, as the interface promises; queuing the task and
            // then waiting on that same thread would block the thread that has to run it.
            if (minecraft.func_152345_ab())
            {
                return task.get();
            }
            // The future's own value is discarded; the task's result travels back through this
            // reference.
            AtomicReference<T> result = new AtomicReference<>();
            try
            {
                minecraft.func_152344_a(() -> result.set(task.get())).get();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so callers further up still see the interruption.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for the client thread", e);
            }
            catch (ExecutionException e)
            {
                // Unwraps the task's own failure so callers see what the task threw; only a
                // checked cause is wrapped again.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException)
                {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error)
                {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
            return result.get();
        }

        @Override
        public void enqueue(Runnable task)
        {
            Minecraft.func_71410_x().func_152344_a(task);
        }
    }
}
