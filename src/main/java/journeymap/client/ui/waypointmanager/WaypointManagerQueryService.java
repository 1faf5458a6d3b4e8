package journeymap.client.ui.waypointmanager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.JourneymapClient;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.util.StringUtils;
import net.minecraft.util.Vec3;

/** Builds derived screen models from store and display settings, and sorts groups and waypoints by name, distance, or count. */
public class WaypointManagerQueryService
{
    /**
     * Built once and shared by every name sort; the Collator inside is used from this comparator
     * only.
     */
    private static final Comparator<String> NAME_COMPARATOR = makeNameComparator();

    /** Creates a natural-order name comparator backed by a root-locale {@link Collator} that ignores case differences.
     *
     * @return String comparator */
    private static Comparator<String> makeNameComparator()
    {
        Collator base = Collator.getInstance(Locale.ROOT);
        // SECONDARY strength treats case differences as equal but keeps accent differences, so "a"
        // equals "A" while "a" and "á" still differ.
        base.setStrength(Collator.SECONDARY);
        return (a, b) -> naturalCompare(a, b, base);
    }

    /** Compares two strings char-by-char; digit runs are compared by numeric value (leading zeros stripped, then by length then lexicographically).
     * Non-digit characters are compared one by one with the {@link Collator}. */
    private static int naturalCompare(String a, String b, Collator base)
    {
        int ia = 0, ib = 0;
        while (ia < a.length() && ib < b.length())
        {
            char ca = a.charAt(ia);
            char cb = b.charAt(ib);
            if (Character.isDigit(ca) && Character.isDigit(cb))
            {
                int startA = ia;
                while (ia < a.length() && Character.isDigit(a.charAt(ia))) ia++;
                int startB = ib;
                while (ib < b.length() && Character.isDigit(b.charAt(ib))) ib++;
                String numA = stripLeadingZeros(a.substring(startA, ia));
                String numB = stripLeadingZeros(b.substring(startB, ib));
                // After stripping zeros, a longer digit run is the larger number, so length
                // decides first: "100" beats "99" because 3 > 2, and values of any size work
                // without parsing, so nothing can overflow.
                if (numA.length() != numB.length())
                {
                    return numA.length() - numB.length();
                }
                int cmp = numA.compareTo(numB);
                // Equal numbers such as "007" and "7" compare as equal and the scan continues
                // after both runs.
                if (cmp != 0) return cmp;
            }
            else
            {
                int cmp = base.compare(String.valueOf(ca), String.valueOf(cb));
                if (cmp != 0) return cmp;
                ia++;
                ib++;
            }
        }
        // When one string is a prefix of the other, the shorter one sorts first; it returns 0 only
        // if both ran out together.
        return (a.length() - ia) - (b.length() - ib);
    }

    private static String stripLeadingZeros(String digits)
    {
        int i = 0;
        while (i < digits.length() - 1 && digits.charAt(i) == '0') i++;
        return digits.substring(i);
    }

    /** Constructs a {@link WaypointManagerViewState} from the given selection. Retrieves group rows, waypoints rows, and normalizes the group
     * selection
     *
     * @param selection The user's selection of waypoints (a subset of total)
     * @return state of the view of current screen */
    public WaypointManagerViewState buildViewState(WaypointManagerSelectionSnapshot selection)
    {
        List<GroupRowState> groups = buildGroupRows(selection);
        // The group is normalized before waypoint rows are built, because buildWaypointRows looks
        // the group up and needs a guid that exists.
        String selectedGroupGuid = normalizeSelectedGroupGuid(selection.selectedGroupGuid(), groups);
        List<WaypointRowState> waypoints = buildWaypointRows(selectedGroupGuid, selection);
        // Checked waypoints that are no longer visible after filtering are dropped, so actions
        // never apply to hidden rows.
        Set<String> selectedWaypointGuids = selection.retainSelected(waypoints);
        // A null or empty dimension filter is reported as "all".
        String dimensionFilter = StringUtils.func_151246_b(selection.dimensionFilter()) ? "all" : selection.dimensionFilter();
        return new WaypointManagerViewState(groups, selectedGroupGuid, waypoints, selectedWaypointGuids, isAllEnabled(waypoints), isSelectedGroupEnabled
                (selectedGroupGuid, groups), dimensionFilter);
    }

    /** Builds the group rows: the all, default, death and temp groups first, depending on display settings, then the remaining groups in the chosen
     * sort order. Empty global overlay groups are left out, as are all empty groups when hide_empty is set.
     *
     * @return the group rows that match the filter and sort criteria and view appearance preferences */
    private List<GroupRowState> buildGroupRows(WaypointManagerSelectionSnapshot selection)
    {
        WaypointGroupStore store = WaypointGroupStore.getInstance();
        ArrayList<GroupRowState> rows = new ArrayList<>();
        boolean hideEmpty = Boolean.parseBoolean(WaypointGroupStore.getDisplaySetting("hide_empty", "false"));
        boolean hideAll = Boolean.parseBoolean(WaypointGroupStore.getDisplaySetting("hide_all", "false"));
        boolean hideEmptyDeath = Boolean.parseBoolean(WaypointGroupStore.getDisplaySetting("hide_empty_death", "false"));
        boolean hideEmptyTemp = Boolean.parseBoolean(WaypointGroupStore.getDisplaySetting("hide_empty_temp", "false"));
        Set<String> nativeGuids = new HashSet<>(Arrays.asList(
                WaypointGroupStore.ALL.getGuid(),
                WaypointGroupStore.DEFAULT.getGuid(),
                WaypointGroupStore.DEATH.getGuid(),
                WaypointGroupStore.TEMP.getGuid()));
        String sort = WaypointGroupStore.getDisplaySetting("sort", "name");
        String sortDir = WaypointGroupStore.getDisplaySetting("sort_type", "asc");
        // Both sorts copy the store's list, so the store's own order is not changed.
        List<WaypointGroup> sortedGroups = "count".equals(sort) ? sortGroupsByCount(store.getAll(), sortDir) : sortGroupsByName(store.getAll(), sortDir);

        if (!hideAll)
        {
            // The all group is always first when shown and is the only row flagged as the all
            // group.
            rows.add(toGroupRow(store.get(WaypointGroupStore.ALL.getGuid()), true, true));
        }

        WaypointGroupImpl defaultGroup = store.getNullable(WaypointGroupStore.DEFAULT.getGuid());
        if (defaultGroup != null)
        {
            rows.add(toGroupRow(defaultGroup, true, false));
        }

        // The death group is shown only when death points are allowed, and is hidden when empty if hide_empty_death is set
        WaypointGroupImpl deathGroup = store.getNullable(WaypointGroupStore.DEATH.getGuid());
        if (deathGroup != null && (!hideEmptyDeath || !deathGroup.getWaypointIds().isEmpty())
                && JourneymapClient.getInstance().getStateHandler().isAllowDeathPoints())
        {
            rows.add(toGroupRow(deathGroup, true, false));
        }

        WaypointGroupImpl tempGroup = store.getNullable(WaypointGroupStore.TEMP.getGuid());
        if (tempGroup != null && (!hideEmptyTemp || !tempGroup.getWaypointIds().isEmpty()))
        {
            rows.add(toGroupRow(tempGroup, true, false));
        }

        // Native groups are excluded here because they were already added above in fixed order,
        // which keeps them ahead of the sorted user groups.
        sortedGroups.stream()
                .filter(group -> !nativeGuids.contains(group.getGuid()))
                .filter(group -> !hideEmpty || !group.getWaypointIds().isEmpty())
                .filter(group -> !WaypointGroupStore.getInstance().isGlobalOverlayGroup(group.getGuid()) || !group.getWaypointIds().isEmpty())
                .map(group -> toGroupRow(group, false, false))
                .forEach(rows::add);

        // Saved after building the rows; the result does not depend on the save.
        store.bulkSave();
        return rows;
    }

    /** Creates state object from corresponding {@link WaypointGroup}
     *
     * @param group       The group to convert
     * @param nativeGroup Is group hard coded as standard provided group such as all, deathpoint, temp, or default groups, else it is user or mod/
     *                    addition-created (false)
     * @param allGroup    Is the group the all group or not
     * @return the {@link GroupRowState} for the group */
    private GroupRowState toGroupRow(WaypointGroup group, boolean nativeGroup, boolean allGroup)
    {
        Integer color = null;
        // Only WaypointGroupImpl carries a color; other group types produce a null color.
        if (group instanceof WaypointGroupImpl impl)
        {
            color = impl.getColor();
        }
        return new GroupRowState(group.getGuid(), WaypointGroupStore.displayName(group), groupCount(group), group.isEnabled(), nativeGroup, allGroup, color);
    }

    /** Builds the waypoint rows of a group: looks up each waypoint, skips missing ones, applies the group's dimension filter and the search text, and
     * converts each waypoint to a row with its distance from the player (0 without a player).
     *
     * @param groupGuid The parent group owning list of waypoints
     * @param selection Current waypoint selection
     * @return a sorted iteration of state-model-converted waypoints */
    private List<WaypointRowState> buildWaypointRows(String groupGuid, WaypointManagerSelectionSnapshot selection)
    {
        WaypointGroupImpl group = WaypointGroupStore.getInstance().get(groupGuid);
        Minecraft minecraft = Minecraft.func_71410_x();
        EntityPlayerSP player = minecraft.field_71439_g;
        String search = selection.search();
        String filteredDim = group.getSettings().getDisplaySetting("dimDisplay", "all");

        List<WaypointRowState> rows = group.getWaypointIds().stream()
                .map(id -> WaypointStore.getInstance().get(id))
                .filter(Objects::nonNull)
                .filter(waypoint -> "all".equals(filteredDim) || filteredDim == null || waypoint.getDimensions().contains(filteredDim))
                .filter(waypoint -> StringUtils.func_151246_b(search) || waypoint.getName().toLowerCase(Locale.ROOT)
                        .contains(search.toLowerCase(Locale.ROOT)))
                .map(waypoint -> new WaypointRowState(
                        waypoint.getGuid(),
                        waypoint,
                        waypoint.getName(),
                        player == null ? 0 : (int) Vec3.func_72443_a(player.field_70165_t, player.field_70163_u, player.field_70161_v).func_72438_d(waypoint
                                .getPosition()),
                        waypoint.isEnabled(),
                        selection.selectedWaypointGuids().contains(waypoint.getGuid())))
                .collect(Collectors.toList());

        String sort = group.getSettings().getDisplaySetting("wp_sort", "name");
        String sortDir = group.getSettings().getDisplaySetting("wp_sort_type", "asc");

        List<WaypointRowState> sorted = "dist".equals(sort) ? sortWaypointsByDistance(rows, sortDir) : sortWaypointsByName(rows, sortDir);

        // When only global waypoints are allowed and the scope is unset or self, keep only the global overlay waypoints
        boolean globalWaypointsOnly = JourneymapClient.getInstance().getStateHandler().isGlobalWaypointsOnly();
        WaypointScope activeScope = WaypointStore.getInstance().getActiveScope();
        // The global filter runs after sorting, so the remaining rows keep the chosen sort order.
        if (globalWaypointsOnly && (activeScope == null || activeScope.type() == WaypointScope.Type.SELF))
        {
            sorted = sorted.stream()
                    .filter(row -> WaypointStore.getInstance().isGlobalOverlayWaypoint(row.waypoint().getGuid()))
                    .collect(Collectors.toList());
        }
        return sorted;
    }

    public static List<WaypointGroup> sortGroupsByName(List<WaypointGroup> list, String sortDir)
    {
        return sortGroups(list, sortDir, Comparator.comparing(WaypointGroupStore::displayName, NAME_COMPARATOR));
    }

    public static List<WaypointGroup> sortGroupsByCount(List<WaypointGroup> list, String sortDir)
    {
        return sortGroups(list, sortDir, Comparator.comparingInt(WaypointManagerQueryService::groupCount));
    }

    public static List<WaypointRowState> sortWaypointsByName(List<WaypointRowState> list, String sortDir)
    {
        return sortWaypoints(list, sortDir, Comparator.comparing(WaypointRowState::name, NAME_COMPARATOR));
    }

    public static List<WaypointRowState> sortWaypointsByDistance(List<WaypointRowState> list, String sortDir)
    {
        return sortWaypoints(list, sortDir, Comparator.comparingInt(WaypointRowState::distance));
    }

    /** Returns the requested guid if a row has it, else the first row's guid, or the default group's guid when there are no rows. */
    public static String normalizeSelectedGroupGuid(String requestedGuid, List<GroupRowState> groups)
    {
        // With no rows the default group's guid is returned even though it has no row.
        if (groups.isEmpty())
        {
            return WaypointGroupStore.DEFAULT.getGuid();
        }
        boolean exists = groups.stream().anyMatch(group -> group.guid().equals(requestedGuid));
        if (exists)
        {
            return requestedGuid;
        }
        // An unknown or null requested guid falls back to the first row, which is the all group
        // unless hide_all is set.
        return groups.get(0).guid();
    }

    public static boolean isAllEnabled(List<WaypointRowState> rows)
    {
        // An empty list counts as not all enabled.
        return !rows.isEmpty() && rows.stream().allMatch(WaypointRowState::enabled);
    }

    public static boolean isSelectedGroupEnabled(String selectedGroupGuid, List<GroupRowState> groups)
    {
        if (selectedGroupGuid == null)
        {
            return true;
        }
        if (WaypointGroupStore.ALL.getGuid().equals(selectedGroupGuid))
        {
            return true;
        }
        // A guid with no matching row is treated as enabled.
        return groups.stream()
                .filter(row -> selectedGroupGuid.equals(row.guid()))
                .findFirst()
                .map(GroupRowState::enabled)
                .orElse(true);
    }

    /**
     * Returns true (ascending) when the given key is not the active sort, so a newly chosen sort
     * starts ascending.
     */
    public boolean getGroupSortDir(String value)
    {
        String sort = WaypointGroupStore.getDisplaySetting("sort", "name");
        if (sort.equals(value))
        {
            String sortDir = WaypointGroupStore.getDisplaySetting("sort_type", "asc");
            return sortDir.equals("asc");
        }
        return true;
    }

    public boolean isGroupSortedBy(String value)
    {
        return WaypointGroupStore.getDisplaySetting("sort", "name").equals(value);
    }

    public boolean getWaypointSortDir(String value, WaypointGroupImpl group)
    {
        String sort = group.getSettings().getDisplaySetting("wp_sort", "name");
        if (sort.equals(value))
        {
            String sortDir = group.getSettings().getDisplaySetting("wp_sort_type", "asc");
            return sortDir.equals("asc");
        }
        return true;
    }

    public boolean isWaypointSortedBy(String value, WaypointGroupImpl group)
    {
        return group.getSettings().getDisplaySetting("wp_sort", "name").equals(value);
    }

    private static List<WaypointGroup> sortGroups(List<WaypointGroup> list, String sortDir, Comparator<WaypointGroup> comparator)
    {
        ArrayList<WaypointGroup> sorted = new ArrayList<>(list);
        // Only "desc", in any case, reverses the order; any other value, including null, sorts
        // ascending. List.sort is stable, so equal keys keep their input order.
        if ("desc".equalsIgnoreCase(sortDir))
        {
            sorted.sort(comparator.reversed());
        }
        else
        {
            sorted.sort(comparator);
        }
        return sorted;
    }

    private static List<WaypointRowState> sortWaypoints(List<WaypointRowState> list, String sortDir, Comparator<WaypointRowState> comparator)
    {
        ArrayList<WaypointRowState> sorted = new ArrayList<>(list);
        if ("desc".equalsIgnoreCase(sortDir))
        {
            sorted.sort(comparator.reversed());
        }
        else
        {
            sorted.sort(comparator);
        }
        return sorted;
    }

    private static int groupCount(WaypointGroup group)
    {
        // WaypointGroupImpl supplies its own count, which can differ from the size of its waypoint
        // id list.
        if (group instanceof WaypointGroupImpl impl)
        {
            return impl.count();
        }
        return group.getWaypointIds().size();
    }
}
