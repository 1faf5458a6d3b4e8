/*
 * Models one map waypoint: its name, position, colours, icon, display settings, dimensions and
 * custom data, serialised to and from JSON through the shared Gson instance. Every mutator marks
 * the waypoint dirty, and the dirty flag spreads to the owned settings and icon objects, so
 * isDirty reports a change made through any of the three. Position and primary dimension live in
 * the WaypointPos, while the set of dimensions is kept here in sorted order. Enablement also
 * depends on the waypoint's group, which is looked up by groupId in WaypointGroupStore.
 */
package journeymap.common.waypoint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Since;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.common.helper.DimensionHelper;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

public class WaypointImpl implements Waypoint {
    public static final int VERSION = 1;
    public static final Gson GSON = new GsonBuilder()
            .setVersion(VERSION)
            .create();
    /**
     * Matches a run of characters that are neither word characters nor letters. getId turns each
     * such run into one hyphen.
     */
    private static final Pattern CSS_SAFE_PATTERN = Pattern.compile("[^\\w\\p{L}]+", Pattern.UNICODE_CHARACTER_CLASS);
    @Since(VERSION)
    protected String version = "1";
    @Since(VERSION)
    protected final String guid;
    protected String groupId;
    @Since(VERSION)
    protected String modId;
    @Since(VERSION)
    protected String name;
    @Since(VERSION)
    protected WaypointPos pos;
    @Since(VERSION)
    protected int color;
    @Since(VERSION)
    protected Integer beaconColor;
    @Since(VERSION)
    protected Integer labelColor;
    @Since(VERSION)
    protected String origin;
    @Since(VERSION)
    protected WaypointSettings settings;
    @Since(VERSION)
    protected WaypointIcon icon;
    @Since(VERSION)
    protected TreeSet<String> dimensions;
    @Since(VERSION)
    protected String description;

    protected String customData;
    protected Map<String, String> customDataMap;

    /**
     * Transient, so Gson never writes it. A freshly deserialised waypoint starts with this flag
     * false.
     */
    protected transient boolean dirty;
    protected String pendingFrom;
    protected String pendingFromUuid;

    /**
     * Gson uses this no-arg constructor when it deserialises, so a guid in the JSON replaces the
     * random one. Fields missing from the JSON keep their initial values, such as version "1".
     */
    public WaypointImpl() {
        this.guid = UUID.randomUUID().toString();
    }

    @ApiStatus.Internal
    public WaypointImpl(String name, final String guid) {
        // settings and icon are still null here, so the null checks in setDirty are what let
        // setGroupId mark this waypoint dirty.
        this.guid = guid;
        this.name = name;
        this.setGroupId("journeymap_default");
    }

    @Deprecated
    public WaypointImpl(WaypointImpl original) {
        // Requires original.settings to be non-null. The original's primary dimension is kept;
        // without one, the first dimension in sorted order becomes the primary dimension.
        this(original.name,
                new WaypointPos(original.pos.x, original.pos.y, original.pos.z),
                original.settings.isEnabled(),
                original.color,
                original.origin,
                original.pos.getPrimaryDimension() != null ? original.pos.getPrimaryDimension() : original.dimensions != null && !original.dimensions.isEmpty() ? original.dimensions.first() : null,
                original.dimensions,
                original.settings.showDeviation(),
                original.icon != null ? new WaypointIcon(original.getIcon()) : new WaypointIcon(),
                original.groupId
        );
        // The delegate constructor receives its own copy of the WaypointPos, so moving one does
        // not move the other.
        this.modId = original.modId;
    }

    @Deprecated
    private WaypointImpl(String name, WaypointPos pos, boolean enable, int color, String origin, String currentDimension, java.util.Collection<String> dimensions, boolean showDeviation, WaypointIcon icon, String groupId) {
        // Always receives a fresh guid, so a copy made through this path never shares the source's
        // identity.
        this.guid = UUID.randomUUID().toString();

        if (name == null) {
            // For example, a pos of (10, 64, -5) gives the name "10, 64". The z value is not used.
            name = createName(pos);
        }

        if (dimensions == null) {
            this.dimensions = new TreeSet<>();
        } else {
            // Copies the caller's collection into a new sorted set, so later changes to either one
            // do not affect the other.
            this.dimensions = new TreeSet<>(dimensions);
        }

        if (currentDimension != null) {
            this.dimensions.add(currentDimension);
        }

        this.name = name;
        this.color = color;
        this.origin = origin;
        // The object is new, so settings is always null at this point and a default is created.
        // The persistent, enabled and deviation flags are then set on it.
        if (this.settings == null) {
            this.settings = new WaypointSettings();
        }
        this.settings.setPersistent(true);
        this.settings.setEnabled(enable);
        this.settings.setShowDeviation(showDeviation);
        setGroupId(groupId);
        this.icon = icon;

        if (this.icon == null) {
            // When no icon is given, the death icon is used only for the "journeymap_death" group.
            // Any other group gets the normal icon.
            if ("journeymap_death".equals(groupId)) {
                this.setIcon(new WaypointIcon(WaypointIcon.DEFAULT_ICON_DEATH));
            } else {
                this.setIcon(new WaypointIcon(WaypointIcon.DEFAULT_ICON_NORMAL));
            }
        }

        this.pos = pos;
        // Writes the same coordinates back and sets the primary dimension to currentDimension,
        // which may be null, then marks the waypoint dirty.
        this.setLocation(pos.x, pos.y, pos.z, currentDimension);
    }

    /**
     * Keeps the passed pos, icon, settings and dimensions set by reference, so the caller and this
     * waypoint share them. dimensions and each Optional must be non-null.
     */
    public WaypointImpl(String name, String version, String modId, String guid, String origin, String groupId, WaypointPos pos, Integer color, WaypointIcon icon, WaypointSettings settings, TreeSet<String> dimensions, Optional<String> customData, Optional<Map<String, String>> customDataMap, Optional<String> description) {
        this.name = name;
        this.guid = guid;
        this.origin = origin;
        this.pos = pos;
        this.color = color;
        this.icon = icon;
        this.dimensions = dimensions;
        this.version = version;
        this.modId = modId;
        this.settings = settings;
        // Runs after settings and icon are assigned, so the dirty mark set by setGroupId reaches
        // both of them.
        this.setGroupId(groupId);

        // setCustomData does not mark the waypoint dirty, and neither does assigning the map
        // directly.
        customData.ifPresent(this::setCustomData);
        customDataMap.ifPresent(map -> this.customDataMap = map);
        description.ifPresent(val -> this.description = val);

        // When exactly one dimension is given, it becomes the primary dimension. With zero or
        // several, whatever primary dimension pos already held is kept.
        if (dimensions.size() == 1) {
            pos.setPrimaryDimension(dimensions.first());
        }
    }

    private static String createName(WaypointPos pos) {
        return String.format("%s, %s", pos.x, pos.y);
    }

    public void markDirty() {
        this.setDirty(true);
    }

    public boolean isDirty() {
        // Is true when this waypoint, its settings or its icon has been marked dirty.
        return this.dirty || this.settings.isDirty() || this.icon.isDirty();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (this.settings != null)
            this.settings.setDirty(dirty);
        if (this.icon != null) {
            this.icon.setDirty(dirty);
        }
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String getModId() {
        return modId;
    }

    public void setModId(String modId) {
        this.modId = modId;
        markDirty();
    }

    @Override
    public String getId() {
        // Builds the id from modId and the text of pos, then collapses each run of characters that
        // are neither word characters nor letters into "-". For example, "a:b c" becomes "a-b-c".
        return String.format("%s_%s", modId, pos).replaceAll(CSS_SAFE_PATTERN.pattern(), "-");
    }

    @Override
    public String getGuid() {
        return this.guid;
    }

    /**
     * pos and settings are shared with the source by reference, while icon and dimensions are
     * copied. guid and name are not taken from the source, and the dirty flag is cleared only on
     * this object, not on the shared settings.
     */
    protected void copyFieldsFrom(WaypointImpl source) {
        this.version = source.version;
        this.modId = source.modId;
        this.origin = source.origin;
        this.groupId = source.groupId;
        this.pos = source.pos;
        this.color = source.color;
        this.beaconColor = source.beaconColor;
        this.labelColor = source.labelColor;
        this.settings = source.settings;
        this.icon = source.icon != null ? new WaypointIcon(source.getIcon()) : new WaypointIcon();
        this.dimensions = source.dimensions != null ? new TreeSet<>(source.dimensions) : new TreeSet<>();
        this.description = source.description;
        this.customData = source.customData;
        this.customDataMap = source.customDataMap;
        this.pendingFrom = source.pendingFrom;
        this.pendingFromUuid = source.pendingFromUuid;
        this.dirty = false;
    }

    @Override
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
        this.markDirty();
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
        markDirty();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        markDirty();
    }

    @Override
    public void setPos(int x, int y, int z) {
        // Each axis setter also marks the waypoint dirty. The final markDirty is repeated but has
        // no further effect.
        setX(x);
        setZ(z);
        setY(y);
        markDirty();
    }

    @Override
    public void setBlockPos(BlockPos pos) {
        setX(pos.getX());
        setZ(pos.getZ());
        setY(pos.getY());
        markDirty();
    }

    @Override
    public BlockPos getBlockPos() {
        return pos.asBlockPos();
    }

    public WaypointPos getPos() {
        return pos;
    }

    public void setPos(WaypointPos pos) {
        // Replaces the position object as a whole, including its primary dimension.
        this.pos = pos;
        markDirty();
    }

    @Override
    public int getX() {
        return pos.x;
    }

    @Override
    public void setX(int x) {
        this.pos.setX(x);
        markDirty();
    }

    @Override
    public int getY() {
        return pos.y;
    }

    @Override
    public void setY(int y) {
        this.pos.setY(y);
        markDirty();
    }

    @Override
    public int getZ() {
        return pos.z;
    }

    @Override
    public void setZ(int z) {
        this.pos.setZ(z);
        markDirty();
    }

    @Override
    public int getRed() {
        // Reads the red byte of the packed colour. For example, 0x3366CC gives red 0x33 (51),
        // green 0x66 (102) and blue 0xCC (204).
        return (this.color >> 16) & 0xFF;
    }

    @Override
    public void setRed(int red) {
        // Rebuilds the colour with full alpha from the given red and the current green and blue,
        // so any alpha held by the colour is replaced.
        updateColors(red, this.getGreen(), this.getBlue());
        markDirty();
    }

    @Override
    public int getGreen() {
        return (this.color >> 8) & 0xFF;
    }

    @Override
    public void setGreen(int green) {
        updateColors(this.getRed(), green, this.getBlue());
        markDirty();
    }

    @Override
    public int getBlue() {
        return this.color & 0xFF;
    }

    @Override
    public void setBlue(int blue) {
        updateColors(this.getRed(), this.getGreen(), blue);
        markDirty();
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
        markDirty();
    }

    public WaypointSettings getSettings() {
        return settings;
    }

    public void setSettings(WaypointSettings settings) {
        this.settings = settings;
        this.markDirty();
    }

    public WaypointIcon getIcon() {
        return icon;
    }

    public void setIcon(WaypointIcon icon) {
        this.icon = icon;
        this.markDirty();
    }

    @Override
    public TreeSet<String> getDimensions() {
        // Returns the live set. Changing it directly does not mark the waypoint dirty.
        return this.dimensions;
    }

    @Override
    public void setDimensions(java.util.Collection<String> dims) {
        // Copies the collection into a new sorted set. A null collection throws
        // NullPointerException.
        this.dimensions = new TreeSet<>(dims);
        this.markDirty();
    }

    @Override
    public void setPrimaryDimension(String dimension) {
        this.pos.setPrimaryDimension(dimension);
        this.markDirty();
    }

    @Override
    public String getPrimaryDimension() {
        return this.pos.getPrimaryDimension();
    }

    @Override
    public boolean isPersistent() {
        return settings.isPersistent();
    }

    @Override
    public void setPersistent(boolean persistent) {
        settings.setPersistent(persistent);
        this.markDirty();
    }

    @Override
    public boolean showBeacon() {
        return settings.isBeaconEnabled();
    }

    @Override
    public void setShowBeacon(boolean showBeacon) {
        settings.setBeaconEnabled(showBeacon);
        this.markDirty();
    }

    @Override
    public boolean showOnMap() {
        return settings.isShowOnMap();
    }

    @Override
    public void setShowOnMap(boolean showOnMap) {
        this.settings.setShowOnMap(showOnMap);
        this.markDirty();
    }

    @Override
    public boolean showInWorld() {
        return settings.isShowInWorld();
    }

    @Override
    public void setShowInWorld(boolean showInWorld) {
        this.settings.setShowInWorld(showInWorld);
        this.markDirty();
    }

    @Override
    public boolean showLabel() {
        return settings.isShowLabel();
    }

    @Override
    public void setShowLabel(boolean showLabel) {
        this.settings.setShowLabel(showLabel);
        this.markDirty();
    }

    @Override
    public boolean showIcon() {
        return settings.isShowIcon();
    }

    @Override
    public void setShowIcon(boolean showIcon) {
        this.settings.setShowIcon(showIcon);
        this.markDirty();
    }

    @Nullable
    @Override
    public Integer getBeaconColor() {
        return beaconColor;
    }

    @Override
    public void setBeaconColor(Integer beaconColor) {
        this.beaconColor = beaconColor;
        this.markDirty();
    }

    @Nullable
    @Override
    public Integer getLabelColor() {
        return labelColor;
    }

    @Override
    public void setLabelColor(Integer labelColor) {
        this.labelColor = labelColor;
        this.markDirty();
    }

    public WaypointGroup getGroup() {
        // A null groupId falls back to the default group, looked up by its guid.
        return this.groupId == null ? WaypointGroupStore.getInstance().get(WaypointGroupStore.DEFAULT.getGuid()) : WaypointGroupStore.getInstance().get(this.groupId);
    }


    /**
     * Only enabled if the group is enabled.
     */
    @Override
    public boolean isEnabled() {
        // Any exception from the lookup, for example when getGroup returns null, makes the
        // waypoint count as disabled.
        try {
            return this.settings.isEnabled() && this.getGroup().isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.settings.setEnabled(enabled);
        this.markDirty();
    }

    @Override
    public boolean showDeviation() {
        return this.settings.showDeviation();
    }

    @Override
    public void setShowDeviation(boolean showDeviation) {
        this.settings.setShowDeviation(showDeviation);
        this.markDirty();
    }

    @Override
    public int getIconRotation() {
        return this.icon.getRotation();
    }

    @Override
    public void setIconRotation(int rotation) {
        this.icon.setRotation(rotation);
        this.markDirty();
    }

    @Override
    public Integer getIconColor() {
        return this.icon.getColor();
    }

    @Override
    public void setIconColor(Integer color) {
        this.icon.setColor(color);
        this.markDirty();
    }

    @Override
    public float getIconOpacity() {
        return this.icon.getOpacity();
    }

    @Override
    public void setIconOpacity(float opacity) {
        this.icon.setOpacity(opacity);
        this.markDirty();
    }

    @Override
    public ResourceLocation getIconIdentifier() {
        return this.icon.getResourceLocation();
    }

    @Override
    public void setIconIdentifier(ResourceLocation identifier) {
        this.icon.setResourceLocation(identifier);
        this.markDirty();
    }

    /**
     * Returns the same value as getIconIdentifier.
     */
    public ResourceLocation getIconResourceLocation() {
        return this.icon.getResourceLocation();
    }

    public void setIconResourceLocation(ResourceLocation resourceLocation) {
        this.icon.setResourceLocation(resourceLocation);
        this.markDirty();
    }

    @Override
    public int getIconTextureWidth() {
        return this.icon.getTextureWidth();
    }

    @Override
    public void setIconTextureWidth(Integer width) {
        this.icon.setTextureWidth(width);
        this.markDirty();
    }

    @Override
    public int getIconTextureHeight() {
        return this.icon.getTextureHeight();
    }

    @Override
    public void setIconTextureHeight(Integer height) {
        this.icon.setTextureHeight(height);
        this.markDirty();
    }

    public void setCustomData(@Nullable String customData) {
        this.customData = customData;
    }

    @Nullable
    public String getCustomData() {
        return customData;
    }

    @Override
    public void setCustomData(String key, @Nullable String data) {
        // Creates the map lazily on the first keyed write. Keyed writes do not mark the waypoint
        // dirty.
        if (this.customDataMap == null) {
            this.customDataMap = new java.util.HashMap<>();
        }
        this.customDataMap.put(key, data);
    }

    @Override
    @Nullable
    public String getCustomData(String key) {
        if (this.customDataMap != null) {
            return this.customDataMap.get(key);
        }
        return null;
    }

    public Map<String, String> getCustomDataMap() {
        return customDataMap;
    }

    @Nullable
    public String getPendingFrom() {
        return pendingFrom;
    }

    @Nullable
    public String getPendingFromUuid() {
        return pendingFromUuid;
    }

    /**
     * Like setPendingFromUuid, this does not mark the waypoint dirty.
     */
    public void setPendingFrom(String pendingFrom) {
        this.pendingFrom = pendingFrom;
    }

    public void setPendingFromUuid(String pendingFromUuid) {
        this.pendingFromUuid = pendingFromUuid;
    }

    public static WaypointImpl fromJsonString(String json) {
        // Reads the same JSON format that toString writes, using the same Gson version.
        return GSON.fromJson(json, WaypointImpl.class);
    }

    public WaypointImpl setLocation(int x, int y, int z, String currentDimension) {
        this.pos.setX(x);
        this.pos.setY(y);
        this.pos.setZ(z);

        this.pos.setPrimaryDimension(currentDimension);

        this.markDirty();
        return this;
    }

    public boolean netherShiftLeft(World world) {
        if (this.pos != null) {
            // True only when the waypoint's primary dimension is the Nether and the given world is
            // not. The result is false when there is no position.
            if (DimensionHelper.isNetherWorld(DimensionHelper.getWorldKeyForName(this.pos.primaryDimension)) && !DimensionHelper.isNetherWorld(DimensionHelper.getDimension(world))) {
                return true;
            }
        }
        return false;
    }

    public boolean netherShiftRight(World world) {
        if (this.pos != null) {
            // The mirror case: the waypoint's dimension is not the Nether while the given world
            // is.
            if (!DimensionHelper.isNetherWorld(DimensionHelper.getWorldKeyForName(this.pos.primaryDimension)) && DimensionHelper.isNetherWorld(DimensionHelper.getDimension(world))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        this.markDirty();
    }

    private void updateColors(final int red, final int green, final int blue) {
        // Alpha is forced to 0xFF and each channel is masked to 8 bits. For example, red 0x1FF is
        // stored as 0xFF.
        this.color = (0xFF << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
        this.markDirty();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals a WaypointImpl.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final WaypointImpl waypoint = (WaypointImpl) o;

        // guid, groupId, description, beacon and label colours are not compared, so two waypoints
        // with different guids can still be equal.
        if (this.getSettings().isEnabled() != waypoint.getSettings().isEnabled()) {
            return false;
        }
        if (this.color != waypoint.color) {
            return false;
        }
        if (this.pos.x != waypoint.pos.x) {
            return false;
        }
        if (this.pos.y != waypoint.pos.y) {
            return false;
        }
        if (this.pos.z != waypoint.pos.z) {
            return false;
        }
        if (!this.dimensions.equals(waypoint.dimensions)) {
            return false;
        }
        if (!this.icon.equals(waypoint.icon)) {
            return false;
        }
        // The id depends on modId and on the text form of pos.
        if (!this.getId().equals(waypoint.getId())) {
            return false;
        }
        if (!this.name.equals(waypoint.name)) {
            return false;
        }
        if (!this.origin.equals(waypoint.origin)) {
            return false;
        }
        if (this.getSettings().showDeviation() != waypoint.getSettings().showDeviation()) {
            return false;
        }
        if (!Objects.equals(this.getIcon().getColor(), waypoint.getIcon().getColor())) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Gives JSON that holds only the fields allowed by the Gson version, without the dirty
        // flag.
        return GSON.toJson(this);
    }
}
