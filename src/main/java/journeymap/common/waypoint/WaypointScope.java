/*
 * Identifies whose waypoints are meant: the local player's (SELF), the shared global set (GLOBAL),
 * or a given user's saved (USER) or pending (PENDING) ones. SELF and GLOBAL carry a null userId.
 * Equality and hashing use both the type and the userId, so scopes can serve as map keys.
 */
package journeymap.common.waypoint;

import java.util.Objects;
import java.util.UUID;

public final class WaypointScope {

    public enum Type {
        SELF,
        GLOBAL,
        USER,
        PENDING
    }

    private final Type type;
    private final UUID userId;

    /**
     * Unlike the USER and PENDING factories, this constructor does not check that userId is
     * non-null.
     */
    public WaypointScope(Type type, UUID userId) {
        this.type = type;
        this.userId = userId;
    }

    public Type type() {
        return type;
    }

    public UUID userId() {
        return userId;
    }

    /** Create a SELF scope */
    public static WaypointScope self() {
        return new WaypointScope(Type.SELF, null);
    }

    /** Create a GLOBAL scope */
    public static WaypointScope global() {
        return new WaypointScope(Type.GLOBAL, null);
    }

    /** Create a USER scope for the given user */
    public static WaypointScope user(UUID userId) {
        // Throws NullPointerException with this message when userId is null.
        return new WaypointScope(Type.USER, Objects.requireNonNull(userId, "userId must not be null for USER scope"));
    }

    /** Create a PENDING scope for the given user */
    public static WaypointScope pending(UUID userId) {
        return new WaypointScope(Type.PENDING, Objects.requireNonNull(userId, "userId must not be null for PENDING scope"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WaypointScope other = (WaypointScope) o;
        // Objects.equals allows both userIds to be null, as they are for SELF and GLOBAL.
        return type == other.type && Objects.equals(userId, other.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, userId);
    }

    @Override
    public String toString() {
        return "WaypointScope[type=" + type + ", userId=" + userId + "]";
    }
}
