package journeymap.client.ui.waypointmanager;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The manager's mutable selection: the selected group, the search text, the dimension filter and
 * the checked waypoint rows. The controller changes it and takes a {@link #snapshot()} for each
 * rebuild.
 */
public class WaypointManagerSelectionModel
{
    private String selectedGroupGuid;
    /**
     * The LinkedHashSet keeps the order in which rows were checked and ignores duplicates, so
     * checking an already checked guid changes nothing.
     */
    private final Set<String> selectedWaypointGuids = new LinkedHashSet<>();
    /**
     * Search starts empty rather than null.
     */
    private String search = "";
    /**
     * This stays null, meaning no filter, until it is set.
     */
    private String dimensionFilter;

    public WaypointManagerSelectionModel(String initialGroupGuid)
    {
        this.selectedGroupGuid = initialGroupGuid;
    }

    /** A copy of the current state; later changes to this model do not reach it. */
    public WaypointManagerSelectionSnapshot snapshot()
    {
        // The set is copied and the strings are immutable, so the snapshot does not follow later
        // edits.
        return new WaypointManagerSelectionSnapshot(selectedGroupGuid, new LinkedHashSet<>(selectedWaypointGuids), search, dimensionFilter);
    }

    /**
     * Checked rows belong to the listed group, so choosing another group clears them; choosing
     * the same group again keeps them.
     */
    public void setSelectedGroupGuid(String groupGuid)
    {
        // Objects.equals also handles null, so moving from null to null keeps the checked rows.
        if (!Objects.equals(this.selectedGroupGuid, groupGuid))
        {
            this.selectedWaypointGuids.clear();
        }
        this.selectedGroupGuid = groupGuid;
    }

    public void setSearch(String search)
    {
        this.search = search;
    }

    /** Null or "all" means no filter. */
    public void setDimensionFilter(String dimensionFilter)
    {
        this.dimensionFilter = dimensionFilter;
    }

    /** Checks or clears every given (visible) guid; others keep their state. */
    public void setAllSelected(boolean selected, Collection<String> visibleGuids)
    {
        if (selected)
        {
            // Guids outside visibleGuids keep their state. Select-all on a filtered list therefore
            // adds to the earlier checks instead of replacing them.
            this.selectedWaypointGuids.addAll(visibleGuids);
        }
        else
        {
            this.selectedWaypointGuids.removeAll(visibleGuids);
        }
    }

    public void setWaypointSelected(String guid, boolean selected)
    {
        if (selected)
        {
            this.selectedWaypointGuids.add(guid);
        }
        else
        {
            this.selectedWaypointGuids.remove(guid);
        }
    }

    /** A copy of the checked guids, in the order they were checked. */
    public Set<String> getSelectedWaypointGuids()
    {
        return new LinkedHashSet<>(selectedWaypointGuids);
    }

    public void clearSelectedWaypoints()
    {
        this.selectedWaypointGuids.clear();
    }
}
