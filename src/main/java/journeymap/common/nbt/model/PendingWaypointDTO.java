/*
 * Holds a waypoint together with the UUID and name of the player it came from and whether it is
 * visible or hidden, as one immutable value. All four fields are set once in the constructor.
 * equals, hashCode and toString each cover all four, so two instances with equal waypoints, sender
 * details and visibility compare equal and hash alike.
 */
package journeymap.common.nbt.model;

import java.util.Objects;

import journeymap.common.waypoint.WaypointImpl;

public final class PendingWaypointDTO {

    public enum Visibility {
        VISIBLE,
        HIDDEN
    }

    private final WaypointImpl waypoint;
    private final String fromPlayerUuid;
    private final String fromPlayerName;
    private final Visibility visibility;

    public PendingWaypointDTO(WaypointImpl waypoint, String fromPlayerUuid, String fromPlayerName, Visibility visibility) {
        this.waypoint = waypoint;
        this.fromPlayerUuid = fromPlayerUuid;
        this.fromPlayerName = fromPlayerName;
        this.visibility = visibility;
    }

    public WaypointImpl waypoint() {
        return waypoint;
    }

    public String fromPlayerUuid() {
        return fromPlayerUuid;
    }

    public String fromPlayerName() {
        return fromPlayerName;
    }

    public Visibility visibility() {
        return visibility;
    }

    /**
     * Delegates to the wrapped waypoint, so it throws NullPointerException if the DTO was built
     * with a null waypoint.
     */
    public String getGuid() {
        return waypoint.getGuid();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PendingWaypointDTO other = (PendingWaypointDTO) o;
        // Objects.equals lets any of the three object fields be null. Visibility is an enum, so an
        // identity comparison is enough.
        return Objects.equals(waypoint, other.waypoint) &&
               Objects.equals(fromPlayerUuid, other.fromPlayerUuid) &&
               Objects.equals(fromPlayerName, other.fromPlayerName) &&
               visibility == other.visibility;
    }

    @Override
    public int hashCode() {
        return Objects.hash(waypoint, fromPlayerUuid, fromPlayerName, visibility);
    }

    @Override
    public String toString() {
        return "PendingWaypointDTO[" +
               "waypoint=" + waypoint + ", " +
               "fromPlayerUuid=" + fromPlayerUuid + ", " +
               "fromPlayerName=" + fromPlayerName + ", " +
               "visibility=" + visibility + ']';
    }
}
