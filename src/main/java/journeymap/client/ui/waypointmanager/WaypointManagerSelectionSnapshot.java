package journeymap.client.ui.waypointmanager;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/** Current selection state of the manager before a rebuild. Retains the `selectedGroupGuid` (the active top-level group tab, e.g. "All Groups", a regular
 * group, or the "temporary" group) and `selectedWaypointGuids` (which rows are checked in the waypoint panel). */
public final class WaypointManagerSelectionSnapshot
{
    private final String selectedGroupGuid;
    private final Set<String> selectedWaypointGuids;
    private final String search;
    private final String dimensionFilter;

    /**
     * @param selectedGroupGuid  Canonical GUID of the top-level group whose waypoints are currently displayed (may be All Groups, temporary, or any regular group).
     * @param selectedWaypointGuids Set of GUIDs for rows whose checkbox is checked.
     * @param search             Raw search text from the search field.
     * @param dimensionFilter    Active dimension filter ("all" or a dimension key).
     */
    public WaypointManagerSelectionSnapshot(String selectedGroupGuid, Set<String> selectedWaypointGuids, String search, String dimensionFilter)
    {
        this.selectedGroupGuid = selectedGroupGuid;
        this.selectedWaypointGuids = selectedWaypointGuids;
        this.search = search;
        this.dimensionFilter = dimensionFilter;
    }

    /** Active group guid that this snapshot represents.
     *
     * @return group GUID */
    public String selectedGroupGuid()
    {
        return selectedGroupGuid;
    }

    /** Checked waypoint guids set
     *
     * @return set of waypointGuid values */
    public Set<String> selectedWaypointGuids()
    {
        return selectedWaypointGuids;
    }

    /** Search text used for filtering waypoint rows.
     *
     * @return search string currently in the search field */
    public String search()
    {
        return search;
    }

    /** Active dimension filter (all or specific dim id)
     *
     * @return dimension key value */
    public String dimensionFilter()
    {
        return dimensionFilter;
    }

    /** Intersects selected waypoint guids with the set of visible row guids and returns the result as a new set.
     *
     * @param rows visible waypoint rows used to make comparisons
     * @return set of waypoint guids that are currently in the model */
    public Set<String> retainSelected(List<WaypointRowState> rows)
    {
        // Building a set of visible guids first keeps the intersection linear in the number of
        // rows plus selected guids.
        Set<String> visible = rows.stream().map(WaypointRowState::guid).collect(Collectors.toSet());
        // The result is a new set, so the snapshot's own selection is left unchanged; order is not
        // kept.
        return selectedWaypointGuids.stream().filter(visible::contains).collect(Collectors.toSet());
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
        WaypointManagerSelectionSnapshot other = (WaypointManagerSelectionSnapshot) o;
        // All four fields take part in equality, so a change of search text or dimension filter
        // alone makes a different snapshot; null fields compare equal to null.
        return Objects.equals(selectedGroupGuid, other.selectedGroupGuid)
                && Objects.equals(selectedWaypointGuids, other.selectedWaypointGuids)
                && Objects.equals(search, other.search)
                && Objects.equals(dimensionFilter, other.dimensionFilter);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(selectedGroupGuid, selectedWaypointGuids, search, dimensionFilter);
    }

    @Override
    public String toString()
    {
        return "WaypointManagerSelectionSnapshot[selectedGroupGuid=" + selectedGroupGuid +
                ", selectedWaypointGuids=" + selectedWaypointGuids +
                ", search=" + search +
                ", dimensionFilter=" + dimensionFilter + "]";
    }
}
