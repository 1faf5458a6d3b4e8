package journeymap.common.properties;

/**
 * Settings kept by the server. A copy built on the client from what the server sent is marked as
 * being on the client.
 */
public abstract class ServerPropertiesBase extends PropertiesBase {
    protected final String displayName;
    protected final String description;
    /**
     * False by default; only setOnClient changes it.
     */
    private boolean onClient;

    protected ServerPropertiesBase(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public void setOnClient(boolean onClient) {
        this.onClient = onClient;
    }
}
