package journeymap.client.properties;

/**
 * The web map's options. None is read in this build; the file is still kept and migrated.
 */
public class WebMapProperties extends ClientPropertiesBase {
    @Override
    public String getName() {
        // Kept so the web map options keep their own name.
        return "webmap";
    }
}
