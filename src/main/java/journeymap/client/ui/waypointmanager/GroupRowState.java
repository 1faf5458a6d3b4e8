package journeymap.client.ui.waypointmanager;

import java.util.Objects;

/** One row of the group panel as the query service built it: the group's guid, shown name, waypoint count, enabled flag and colour. */
public final class GroupRowState
{
    /**
     * Equality and hashing cover all seven fields. A change in any shown value, such as the count
     * or the colour, gives an unequal row.
     */
    private final String guid;
    private final String displayName;
    private final int count;
    private final boolean enabled;
    private final boolean nativeGroup;
    private final boolean allGroup;
    /**
     * This is an Integer so that null can mean no colour. Objects.equals treats two null colours
     * as equal.
     */
    private final Integer color;

    /**
     * @param nativeGroup true for the built-in groups (all, default, death, temp)
     * @param allGroup    true only for the all group
     * @param color       the group's colour, or null when it has none
     */
    public GroupRowState(String guid, String displayName, int count, boolean enabled, boolean nativeGroup, boolean allGroup, Integer color)
    {
        this.guid = guid;
        this.displayName = displayName;
        this.count = count;
        this.enabled = enabled;
        this.nativeGroup = nativeGroup;
        this.allGroup = allGroup;
        this.color = color;
    }

    public String guid()
    {
        return guid;
    }

    public boolean enabled()
    {
        return enabled;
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
        GroupRowState other = (GroupRowState) o;
        return count == other.count && enabled == other.enabled && nativeGroup == other.nativeGroup && allGroup == other.allGroup
                && Objects.equals(guid, other.guid) && Objects.equals(displayName, other.displayName) && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode()
    {
        // This must use the same fields as equals; keep the two in step.
        return Objects.hash(guid, displayName, count, enabled, nativeGroup, allGroup, color);
    }

    @Override
    public String toString()
    {
        return "GroupRowState[guid=" + guid + ", displayName=" + displayName + ", count=" + count + ", enabled=" + enabled +
                ", nativeGroup=" + nativeGroup + ", allGroup=" + allGroup + ", color=" + color + "]";
    }
}
