package journeymap.client.task;

import java.util.concurrent.Callable;

import journeymap.common.version.Version;

/**
 * A one-time migration of the player's files, run at start by {@link journeymap.common.migrate.Migration}
 * when it applies to the running version. call() answers whether it succeeded.
 */
public interface MigrationTask extends Callable<Boolean> {
    /**
     * True when the migration applies to currentVersion and should therefore run.
     */
    boolean isActive(Version currentVersion);
}
