package journeymap.api.v2.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;

import net.minecraft.world.ChunkCoordIntPair;

import org.jetbrains.annotations.Nullable;

/**
 * The client API handed to client plugins.
 */
public interface IClientAPI {
    /**
     * The current state of the minimap or the fullscreen map.
     */
    @Nullable
    UIState getUIState(Context.UI ui);

    /**
     * A folder for the mod's own data in the current world, or null while no world is loaded.
     */
    @Nullable
    File getDataPath(String modId);

    String getWorldId();

    // Waypoints

    List<? extends Waypoint> getAllWaypoints();

    /**
     * One dimension only. The form without arguments covers every dimension.
     */
    List<Waypoint> getAllWaypoints(int dim);

    /**
     * Null when the mod has no waypoint with that guid.
     */
    @Nullable
    Waypoint getWaypoint(String modId, String guid);

    /**
     * Only the waypoints owned by modId.
     */
    List<Waypoint> getWaypoints(String modId);

    void addWaypoint(String modId, Waypoint waypoint);

    void removeWaypoint(String modId, Waypoint waypoint);

    /**
     * Leaves the mod's overlays. removeAll(modId) clears both.
     */
    void removeAllWaypoints(String modId);

    // Waypoint groups

    void addWaypointGroup(WaypointGroup waypointGroup);

    WaypointGroup getWaypointGroup(String groupId);

    WaypointGroup getWaypointGroupByName(String modId, String name);

    List<? extends WaypointGroup> getWaypointGroups(String modId);

    List<? extends WaypointGroup> getAllWaypointGroups();

    /**
     * With deleteWaypoints false, the group goes but its waypoints stay.
     */
    void removeWaypointGroup(WaypointGroup waypointGroup, boolean deleteWaypoints);

    /**
     * Applies to every group of the mod. deleteWaypoints works as for a single group.
     */
    void removeWaypointGroups(String modId, boolean deleteWaypoints);

    // Overlays

    /**
     * Shows the displayable, or updates it when it is already shown.
     */
    void show(Displayable displayable);

    void remove(Displayable displayable);

    /**
     * Only that type of the mod's displayables. Other types stay shown.
     */
    void removeAll(String modId, DisplayType displayType);

    /**
     * Removes every overlay and waypoint of the mod.
     */
    void removeAll(String modId);

    /**
     * Matched by the displayable's identity, not by object.
     */
    boolean exists(Displayable displayable);

    /**
     * Whether the player lets the mod show displayables of this type.
     */
    boolean playerAccepts(String modId, DisplayType displayType);

    // Misc

    void toggleMinimap(boolean enable);

    boolean minimapEnabled();

    /**
     * Renders the map between two chunks and hands the image, or null on failure, to the
     * callback.
     */
    void requestMapTile(String modId, int dimension, Context.MapType apiMapType, ChunkCoordIntPair startChunk,
                        ChunkCoordIntPair endChunk, @Nullable Integer chunkY, int zoom, boolean showGrid,
                        Consumer<BufferedImage> callback);

    /**
     * Turns off a map type, in one dimension or in all when dimension is null.
     */
    void disableFeature(@Nullable Integer dimension, Context.MapType mapType, boolean enable);
}
