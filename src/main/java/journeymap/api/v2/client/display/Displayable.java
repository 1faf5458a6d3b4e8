package journeymap.api.v2.client.display;

/**
 * Something a plugin shows on the map, identified by its mod id, display type and guid.
 */
public interface Displayable {
    String getModId();

    /**
     * Together with the guid, this forms the overlay key. Guids may repeat across types.
     */
    DisplayType getDisplayType();

    /**
     * Unique per displayable; the same object always answers the same guid.
     */
    String getGuid();
}
