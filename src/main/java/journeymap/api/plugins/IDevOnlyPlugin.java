package journeymap.api.plugins;

/**
 * Marker for plugins that are for development only.
 * <p>
 * Has no members: it only tags the implementing type.
 */
public interface IDevOnlyPlugin {
}
