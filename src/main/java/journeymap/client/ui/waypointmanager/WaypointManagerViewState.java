/*
 * Holds the outcome of one rebuild of the manager as a value: group rows, the selected group,
 * waypoint rows, checked guids, two enabled flags and the dimension filter. The constructor stores
 * the given lists and set as they are, without copying them, so changing them later would change
 * this state and its equality. Equality and hash cover all seven fields, and compare each group
 * and waypoint row by its own equality, so two states are equal only when every row and flag
 * matches.
 */
package journeymap.client.ui.waypointmanager;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/** What the manager shows after a rebuild: the group rows, the selected group, its filtered and sorted waypoint rows, and the checked ones among them. */
public final class WaypointManagerViewState
{
    private final List<GroupRowState> groups;
    private final String selectedGroupGuid;
    private final List<WaypointRowState> waypoints;
    private final Set<String> selectedWaypointGuids;
    private final boolean allEnabled;
    private final boolean selectedGroupEnabled;
    /**
     * This field has no getter; it is used only by equals, hashCode and toString, so a change of
     * filter alone still makes two states differ.
     */
    private final String dimensionFilter;

    /**
     * @param selectedWaypointGuids checked guids, only those among {@code waypoints}
     * @param allEnabled            true when every listed waypoint is enabled (false for none)
     * @param dimensionFilter       "all" or a dimension key
     */
    public WaypointManagerViewState(List<GroupRowState> groups, String selectedGroupGuid, List<WaypointRowState> waypoints, Set<String> selectedWaypointGuids,
                                    boolean allEnabled, boolean selectedGroupEnabled, String dimensionFilter)
    {
        this.groups = groups;
        this.selectedGroupGuid = selectedGroupGuid;
        this.waypoints = waypoints;
        this.selectedWaypointGuids = selectedWaypointGuids;
        this.allEnabled = allEnabled;
        this.selectedGroupEnabled = selectedGroupEnabled;
        this.dimensionFilter = dimensionFilter;
    }

    public List<GroupRowState> groups()
    {
        return groups;
    }

    public String selectedGroupGuid()
    {
        return selectedGroupGuid;
    }

    public List<WaypointRowState> waypoints()
    {
        return waypoints;
    }

    public boolean allEnabled()
    {
        return allEnabled;
    }

    public boolean selectedGroupEnabled()
    {
        return selectedGroupEnabled;
    }

    /** Guids of the listed waypoint rows, in row order. */
    public List<String> visibleWaypointGuids()
    {
        // A new list is built from the rows on each call; for rows a, b and c it is [a, b, c].
        // This list fits the selection model's setAllSelected, which checks or clears only the
        // listed guids.
        return waypoints.stream().map(WaypointRowState::guid).collect(Collectors.toList());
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
        WaypointManagerViewState other = (WaypointManagerViewState) o;
        // The list comparisons go element by element and in order, so the same rows in another
        // order make the two states unequal.
        return allEnabled == other.allEnabled && selectedGroupEnabled == other.selectedGroupEnabled
                && Objects.equals(groups, other.groups) && Objects.equals(selectedGroupGuid, other.selectedGroupGuid)
                && Objects.equals(waypoints, other.waypoints) && Objects.equals(selectedWaypointGuids, other.selectedWaypointGuids)
                && Objects.equals(dimensionFilter, other.dimensionFilter);
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields that equals compares, which keeps the two consistent for use
        // in hash-based collections.
        return Objects.hash(groups, selectedGroupGuid, waypoints, selectedWaypointGuids, allEnabled, selectedGroupEnabled, dimensionFilter);
    }

    @Override
    public String toString()
    {
        return "WaypointManagerViewState[groups=" + groups + ", selectedGroupGuid=" + selectedGroupGuid + ", waypoints=" + waypoints +
                ", selectedWaypointGuids=" + selectedWaypointGuids + ", allEnabled=" + allEnabled + ", selectedGroupEnabled=" + selectedGroupEnabled +
                ", dimensionFilter=" + dimensionFilter + "]";
    }
}
