/*
 * Holds the shared log4j logger named journeymap; this class is never instantiated.
 */
package journeymap.common.network.core;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Constants {
    public static final Logger LOG = LogManager.getLogger("journeymap");

    private Constants() {
    }
}
