/*
 * Lists the layout choices for the waypoint editor's coordinate fields. Each choice carries the
 * translation key returned by getKey.
 */
package journeymap.client.ui.waypointmanager.waypoint;

import journeymap.api.v2.common.option.KeyedEnum;

/**
 * Layouts of the coordinate fields in the waypoint editor.
 */
public enum CoordinatesLayout implements KeyedEnum
{
    XZY("jm.waypoint.editor.xzy"),
    XYZ("jm.waypoint.editor.zyz"),
    SINGLE_FIELD("jm.waypoint.editor.field");

    private final String key;

    CoordinatesLayout(String key)
    {
        this.key = key;
    }

    @Override
    public String getKey()
    {
        return this.key;
    }
}
