package journeymap.common.config;

/**
 * The server admin's configuration, handed to {@link journeymap.common.Journeymap} at pre-init.
 */
public class ForgeConfig {
}
