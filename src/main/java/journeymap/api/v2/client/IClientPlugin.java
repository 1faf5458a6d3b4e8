package journeymap.api.v2.client;

/**
 * A client plugin, created and initialised with the client API when the client starts.
 */
public interface IClientPlugin {
    /**
     * Must be unique. A second plugin with the same mod id is never initialised.
     */
    String getModId();

    /**
     * A throwing initialize leaves the plugin unlisted.
     */
    void initialize(IClientAPI api);
}
