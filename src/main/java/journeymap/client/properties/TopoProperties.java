package journeymap.client.properties;

/**
 * The topographic map's options. None is read in this build; the file is still kept and migrated.
 */
public class TopoProperties extends ClientPropertiesBase {
    @Override
    public String getName() {
        // Kept so the topo options keep their own name.
        return "topo";
    }
}
