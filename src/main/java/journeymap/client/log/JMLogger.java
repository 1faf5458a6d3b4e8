package journeymap.client.log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.common.Journeymap;

/**
 * Logging helpers for errors that may repeat every frame.
 */
public class JMLogger {
    private static final Set<String> LOGGED_ONCE = ConcurrentHashMap.newKeySet();

    /**
     * Logs the error with its stack trace the first time this message is seen; later calls with
     * the same message are dropped.
     */
    public static void throwLogOnce(String message, Throwable t) {
        // add is atomic and fails once the message is present, so only one caller logs. Messages
        // are kept for the whole session, one per distinct text.
        if (LOGGED_ONCE.add(message)) {
            Journeymap.getLogger().error(message + " (further occurrences are not logged)", t);
        }
    }
}
