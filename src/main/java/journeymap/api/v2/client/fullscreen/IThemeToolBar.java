package journeymap.api.v2.client.fullscreen;

/**
 * A toolbar of plugin buttons on the fullscreen map.
 */
public interface IThemeToolBar {
}
