package journeymap.client.waypoint;

import info.journeymap.shaded.com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.helper.DimensionHelper;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointIcon;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointPos;
import journeymap.common.waypoint.WaypointSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Vec3;

/**
 * The client's waypoint: a {@link WaypointImpl} that also knows whether it came from the server's
 * copy of a scope.
 */
public class ClientWaypointImpl extends WaypointImpl {
    /**
     * Encodes any WaypointImpl with the same fields as the common codec and decodes to
     * ClientWaypointImpl, so waypoints read from disk or the network can go straight into the
     * client's store.
     */
    public static final Codec<WaypointImpl> CODEC = WaypointCodecs.createWaypointCodec(ClientWaypointImpl::new);

    /** Held by the server rather than the local files; never saved. */
    private transient boolean serverScoped;

    /**
     * A client copy with the same guid and name; position and settings are shared with the
     * original, see {@link WaypointImpl#copyFieldsFrom}.
     */
    public ClientWaypointImpl(WaypointImpl original) {
        // The guid goes to the constructor so the copy keeps the original's identity; every other
        // field comes from copyFieldsFrom after that.
        super(original.getName(), original.getGuid());
        copyFieldsFrom(original);
    }

    /**
     * A client copy of a waypoint from the API side; every Waypoint the mod makes is a
     * WaypointImpl.
     */
    public ClientWaypointImpl(Waypoint original) {
        // Expects every Waypoint passed here to be a WaypointImpl, as the mod's own waypoints are.
        this((WaypointImpl) original);
    }

    public ClientWaypointImpl(String name, String version, String modId, String guid, String origin, String groupId,
                              WaypointPos pos, Integer color, WaypointIcon icon, WaypointSettings settings,
                              TreeSet<String> dimensions, Optional<String> customData,
                              Optional<Map<String, String>> customDataMap, Optional<String> description) {
        super(name, version, modId, guid, origin, groupId, pos, color, icon, settings, dimensions, customData, customDataMap, description);
    }

    public boolean isServerScoped() {
        return serverScoped;
    }

    public void setServerScoped(boolean serverScoped) {
        this.serverScoped = serverScoped;
    }

    /** The stored X, as typed in the editor. */
    public int getRawX() {
        return getX();
    }

    /** The stored Z, as typed in the editor. */
    public int getRawZ() {
        return getZ();
    }

    /** The centre of the waypoint's block, for distances. */
    public Vec3 getPosition() {
        // Adds half a block on each axis, so block 10, 64, -3 gives 10.5, 64.5, -2.5.
        return Vec3.func_72443_a(getX() + 0.5, getY() + 0.5, getZ() + 0.5);
    }

    /** Whether the waypoint is shown in the dimension the player is in. */
    public boolean isInPlayerDimension() {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // False while there is no player. Otherwise the player's dimension key must be one of the
        // waypoint's dimension names.
        return player != null && getDimensions().contains(DimensionHelper.getDimKeyName(player));
    }

    /** The icon drawn for the waypoint: its group's when the group overrides the icon image. */
    public ResourceLocation getTextureResource() {
        WaypointGroup group = getGroup();
        // Uses the waypoint's own icon unless the group is a WaypointGroupImpl, overrides the icon
        // image and has an icon.
        if (group instanceof WaypointGroupImpl && ((WaypointGroupImpl) group).overrideIconImage() && ((WaypointGroupImpl) group).getIcon() != null) {
            return ((WaypointGroupImpl) group).getIcon().getResourceLocation();
        }
        return getIconResourceLocation();
    }

    /**
     * The colour the icon is drawn in: its group's colour when the group overrides the icon
     * colour, else the icon's own colour, else the waypoint's colour.
     */
    public int getIconRenderColor() {
        WaypointGroup group = getGroup();
        // Precedence is the group colour, then the icon colour, then the waypoint colour. The
        // group counts only when it is a WaypointGroupImpl with the override set and a colour.
        if (group instanceof WaypointGroupImpl && ((WaypointGroupImpl) group).overrideIconColor() && group.getColor() != null) {
            return group.getColor();
        }
        Integer iconColor = getIconColor();
        return iconColor != null ? iconColor : getColor();
    }

    /** The waypoint's colour, or its group's when the group overrides the colours. */
    public int getRenderColor() {
        WaypointGroup group = getGroup();
        // Unlike the icon methods, any WaypointGroup with colorOverride set counts here, not only
        // a WaypointGroupImpl.
        if (group != null && group.colorOverride() && group.getColor() != null) {
            return group.getColor();
        }
        return getColor();
    }

    /**
     * The waypoint as chat text that {@link WaypointParser} reads back, e.g.
     * {@code [name:"Home", x:10, y:64, z:-3, dim:0]}. Quotes in the name become apostrophes.
     */
    public String toChatString() {
        // A double quote in the name would end the parser's quoted value early, so each one
        // becomes an apostrophe. The dimension is written from the primary dimension's world key.
        return "[name:\"" + getName().replace('"', '\'') + "\", x:" + getX() + ", y:" + getY() + ", z:" + getZ()
                + ", dim:" + DimensionHelper.getWorldKeyForName(getPrimaryDimension()) + "]";
    }
}

