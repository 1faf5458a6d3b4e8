package journeymap.common.waypoint;

import org.jetbrains.annotations.Nullable;

/**
 * One entry of the scope selector: the scope, its label, the user id it targets as sent by the
 * server (null for the player's own scope), and whether it is only offered to admins.
 */
public record WaypointScopeDescriptor(WaypointScope scope, String displayName, @Nullable String scopeUserId,
                                      boolean isAdmin) {
}
