package journeymap.api.services;

/**
 * The web map, which serves the map to a browser. No implementation ships in this build.
 */
public interface WebMapService {
}
