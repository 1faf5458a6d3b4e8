package journeymap.common.migrate;

import java.util.Arrays;
import java.util.List;

import journeymap.client.task.MigrationTask;
import journeymap.common.Journeymap;
import journeymap.common.log.LogFormatter;
import journeymap.common.version.Version;

/**
 * Runs the migration tasks that apply to the running version, in order.
 */
public class Migration {
    private final List<MigrationTask> tasks;

    public Migration(MigrationTask... tasks) {
        // Arrays.asList keeps the order the tasks were given in, which is the order they run.
        this.tasks = Arrays.asList(tasks);
    }

    /**
     * Runs each active task; one that fails or throws is logged and the others still run.
     *
     * @return whether every active task succeeded
     */
    public boolean performTasks() {
        Version version = Journeymap.JM_VERSION;
        boolean success = true;
        for (MigrationTask task : tasks) {
            // The try is inside the loop, so one task's failure does not stop the next.
            try {
                // Tasks that are not active do not affect the result.
                if (task.isActive(version)) {
                    Journeymap.getLogger().info("Running migration {}", task.getClass().getSimpleName());
                    // A null result counts as failure, the same as false.
                    if (!Boolean.TRUE.equals(task.call())) {
                        Journeymap.getLogger().warn("Migration {} did not succeed", task.getClass().getSimpleName());
                        success = false;
                    }
                }
            } catch (Throwable t) {
                Journeymap.getLogger().error("Migration {} failed: {}", task.getClass().getSimpleName(), LogFormatter.toString(t));
                success = false;
            }
        }
        return success;
    }
}
