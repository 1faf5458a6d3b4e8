package journeymap.client.task.multi;

import java.util.LinkedHashMap;
import java.util.Map;

import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;

/**
 * Holds the managers of the long-running tasks and turns them on and off.
 */
public class TaskController {
    /**
     * Insertion order is kept, so managers step in the order they were registered.
     */
    private final Map<Class<? extends ITaskManager>, ITaskManager> managers = new LinkedHashMap<>();

    public TaskController() {
        // Only the managers registered here can be toggled; any other class is logged and ignored.
        managers.put(MapRegionTask.Manager.class, new MapRegionTask.Manager());
    }

    /** Lets each enabled manager do its task's next step. */
    public void performTasks() {
        Minecraft mc = Minecraft.func_71410_x();
        for (ITaskManager manager : managers.values()) {
            if (manager.isEnabled(mc)) {
                manager.performTask(mc);
            }
        }
    }

    /** Disables every enabled manager (mapping stopped). */
    public void disableTasks() {
        Minecraft mc = Minecraft.func_71410_x();
        for (ITaskManager manager : managers.values()) {
            if (manager.isEnabled(mc)) {
                manager.disableTask(mc);
            }
        }
    }

    /**
     * Enables the manager's task with the parameters, or disables it; an unknown manager is
     * logged.
     */
    public void toggleTask(Class<? extends ITaskManager> managerClass, boolean enable, Object params) {
        ITaskManager manager = managers.get(managerClass);
        if (manager == null) {
            Journeymap.getLogger().warn("No task manager {}", managerClass.getName());
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (enable) {
            // Enabling a task that is already enabled does nothing, so its queue is not rebuilt
            // partway through.
            if (!manager.isEnabled(mc)) {
                manager.enableTask(mc, params);
            }
        } else if (manager.isEnabled(mc)) {
            manager.disableTask(mc);
        }
    }
}
