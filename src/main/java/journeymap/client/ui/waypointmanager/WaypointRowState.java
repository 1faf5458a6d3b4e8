/*
 * Holds one waypoint row as a value that never changes after it is built. Equality covers the
 * guid, the waypoint object, the name, the distance and both flags. So a one-block change in
 * distance, or a ticked checkbox, makes the row differ from the previous one.
 */
package journeymap.client.ui.waypointmanager;

import java.util.Objects;

import journeymap.client.waypoint.ClientWaypointImpl;

/** One row of the waypoint panel as the query service built it: the waypoint, its name, distance from the player and flags. */
public final class WaypointRowState
{
    private final String guid;
    private final ClientWaypointImpl waypoint;
    private final String name;
    private final int distance;
    private final boolean enabled;
    private final boolean selected;

    /**
     * @param distance whole blocks from the player, 0 without a player
     * @param selected whether the row's checkbox is ticked
     */
    public WaypointRowState(String guid, ClientWaypointImpl waypoint, String name, int distance, boolean enabled, boolean selected)
    {
        this.guid = guid;
        this.waypoint = waypoint;
        this.name = name;
        this.distance = distance;
        this.enabled = enabled;
        this.selected = selected;
    }

    public String guid()
    {
        return guid;
    }

    public ClientWaypointImpl waypoint()
    {
        return waypoint;
    }

    public String name()
    {
        return name;
    }

    public int distance()
    {
        return distance;
    }

    public boolean enabled()
    {
        return enabled;
    }

    public boolean selected()
    {
        return selected;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        WaypointRowState other = (WaypointRowState) o;
        // Distance is part of equality, so the row changes when the player moves, even if the
        // waypoint itself stays the same; the waypoint is compared with its own equals.
        return distance == other.distance && enabled == other.enabled && selected == other.selected
                && Objects.equals(guid, other.guid) && Objects.equals(waypoint, other.waypoint) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(guid, waypoint, name, distance, enabled, selected);
    }

    @Override
    public String toString()
    {
        // Unlike equals and hashCode, the text leaves out the waypoint object and shows only the
        // plain fields.
        return "WaypointRowState[guid=" + guid + ", name=" + name + ", distance=" + distance + ", enabled=" + enabled + ", selected=" + selected + "]";
    }
}
