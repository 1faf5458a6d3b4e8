package journeymap.api.v2.server;

/**
 * A server plugin, created and initialised with the server API when the server starts.
 */
public interface IServerPlugin {
    String getModId();

    /**
     * The API is handed over here at server start; the plugin keeps its own reference for later
     * calls.
     */
    void initialize(IServerAPI api);
}
