package journeymap.client.task.multi;

import net.minecraft.client.Minecraft;

/**
 * Turns a long-running task on and off, for {@link TaskController}.
 */
public interface ITaskManager {
    /**
     * Starts the task with the given parameters.
     *
     * @return whether it is now enabled
     */
    boolean enableTask(Minecraft mc, Object params);

    /**
     * TaskController checks this before each step and before enabling or disabling.
     */
    boolean isEnabled(Minecraft mc);

    void disableTask(Minecraft mc);

    /** Does the next step of the task while it is enabled; called each client tick while mapping. */
    void performTask(Minecraft mc);
}
