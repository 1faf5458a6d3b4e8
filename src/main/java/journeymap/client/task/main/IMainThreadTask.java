package journeymap.client.task.main;

import journeymap.client.JourneymapClient;

import net.minecraft.client.Minecraft;

/**
 * A task run on the client thread by {@link JourneymapClient#queueMainThreadTask}.
 */
public interface IMainThreadTask {
    /**
     * Does the work.
     *
     * @return a task to run on the next tick, or null when done
     */
    IMainThreadTask perform(Minecraft mc, JourneymapClient jm);

    /**
     * A fixed name for the task; the tasks shown answer their class name.
     */
    String getName();
}
