/*
 * Mojang serialization codecs that read and write waypoints for the current format, plus
 * decode-only codecs for older layouts where dimensions, position, color and settings were stored
 * differently. createWaypointCodec builds the full record codec around a caller-supplied factory,
 * so subclasses of WaypointImpl share one field layout. The legacy codecs feed null getters and
 * only yield values when decoding. waypointMigration turns old numeric or bare dimension names
 * into namespaced ids.
 */
package journeymap.common.codecs;

import com.google.gson.JsonArray;

import info.journeymap.shaded.com.mojang.serialization.Codec;
import info.journeymap.shaded.com.mojang.serialization.MapCodec;
import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import journeymap.common.waypoint.WaypointIcon;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointPos;
import journeymap.common.waypoint.WaypointSettings;

public class WaypointCodecs {
    /**
     * A missing "dimensions" key decodes to an empty set rather than failing; TreeSet keeps the
     * names sorted and drops duplicates.
     */
    public static MapCodec<TreeSet<String>> DIMENSIONS_CODEC = MiscCodecs.treeSetCodec(Codec.STRING).optionalFieldOf("dimensions", new TreeSet<>());
    /**
     * Reads "dimensions" as a raw passthrough value instead of through a typed codec, so the
     * getter is a null placeholder and the codec is only useful for decoding.
     */
    public static MapCodec<TreeSet<String>> LEGACY_DIMENSIONS_CODEC = RecordCodecBuilder.mapCodec((instance) -> instance.group(
                    Codec.PASSTHROUGH.fieldOf("dimensions").forGetter(dimensions -> null))
            .apply(instance, dims -> {
                // The cast requires the passthrough value to be a Gson JsonArray, so this codec
                // only decodes data read with JSON ops.
                var array = (JsonArray) dims.getValue();
                var newSet = new TreeSet<String>();
                // Each array element is read with getAsString, so numeric entries such as 0 or -1
                // become the strings "0" and "-1", ready for waypointMigration.
                array.forEach(dim -> { newSet.add(dim.getAsString()); });
                return newSet;
            }));

    /**
     * Example: "-1" or "the_nether" gives "minecraft:the_nether"; anything else, including an id
     * that is already namespaced, is returned unchanged.
     */
    public static String waypointMigration(String dimension) {
        return switch (dimension) {
            case "0", "overworld" -> "minecraft:overworld";
            case "1", "the_end" -> "minecraft:the_end";
            case "-1", "the_nether" -> "minecraft:the_nether";
            default -> dimension;
        };
    }

    public static MapCodec<WaypointPos> LEGACY_POS_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(Codec.INT.fieldOf("x").forGetter(pos -> null), Codec.INT.fieldOf("y").forGetter(pos -> null), Codec.INT.fieldOf("z").forGetter(pos -> null)).apply(instance, WaypointPos::new));
    /**
     * Packs separate r, g, b fields into one ARGB int with alpha forced to 0xFF; each channel is
     * masked to 8 bits, so r=255, g=128, b=0 gives 0xFFFF8000 and r=256 becomes 0.
     */
    public static MapCodec<Integer> LEGACY_COLOR_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(Codec.INT.fieldOf("r").forGetter(color -> null), Codec.INT.fieldOf("g").forGetter(color -> null), Codec.INT.fieldOf("b").forGetter(color -> null)).apply(instance, (red, green, blue) -> 0xFF000000 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF)));
    /**
     * Missing flags default to enable=true, showDeviation=false, persistent=true.
     */
    public static MapCodec<WaypointSettings> LEGACY_SETTINGS_CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.BOOL.optionalFieldOf("enable", true).forGetter(settings -> null),
                    Codec.BOOL.optionalFieldOf("showDeviation", false).forGetter(settings -> null),
                    Codec.BOOL.optionalFieldOf("persistent", true).forGetter(settings -> null)
            ).apply(instance, WaypointSettings::new));

    /**
     * The group order must match the apply lambda's parameter order below; nullable getters are
     * wrapped in Optional so absent values are left out on encode and come back as empty on
     * decode.
     */
    public static <T extends WaypointImpl> Codec<T> createWaypointCodec(WaypointFactory<T> factory) {
        return RecordCodecBuilder.create(instance -> instance.group(
                        Codec.STRING.fieldOf("name").forGetter(WaypointImpl::getName),
                        Codec.STRING.optionalFieldOf("version", "1").forGetter(WaypointImpl::getVersion),
                        Codec.STRING.fieldOf("modId").forGetter(WaypointImpl::getModId),
                        Codec.STRING.fieldOf("guid").forGetter(WaypointImpl::getGuid),
                        Codec.STRING.fieldOf("origin").forGetter(WaypointImpl::getOrigin),
                        Codec.STRING.fieldOf("groupId").forGetter(WaypointImpl::getGroupId),
                        WaypointPos.CODEC.fieldOf("pos").forGetter(WaypointImpl::getPos),
                        Codec.INT.fieldOf("color").forGetter(WaypointImpl::getColor),
                        Codec.INT.optionalFieldOf("beaconColor").forGetter(w -> Optional.ofNullable(w.getBeaconColor())),
                        Codec.INT.optionalFieldOf("labelColor").forGetter(w -> Optional.ofNullable(w.getLabelColor())),
                        WaypointIcon.CODEC.fieldOf("icon").forGetter(WaypointImpl::getIcon),
                        WaypointSettings.CODEC.fieldOf("settings").forGetter(WaypointImpl::getSettings),
                        DIMENSIONS_CODEC.forGetter(WaypointImpl::getDimensions),
                        Codec.STRING.optionalFieldOf("customData").forGetter(waypoint -> Optional.ofNullable(waypoint.getCustomData())),
                        MiscCodecs.mutableMapCodec(Codec.STRING, Codec.STRING).optionalFieldOf("customDataMap").forGetter(waypoint -> Optional.ofNullable(waypoint.getCustomDataMap())),
                        Codec.STRING.optionalFieldOf("description").forGetter(waypoint -> Optional.ofNullable(waypoint.getDescription()))
                )
                .apply(instance,
                        ((name, version, modId, guid, origin, groupId, pos, color, beaconColor, labelColor, icon, settings, dimensions, customData, customDataMap, description) ->
                        {
                            // Beacon and label colors are not factory parameters, so they are
                            // applied with setters after construction, with null when the field
                            // was absent.
                            var waypoint = factory.create(name, version, modId, guid, origin, groupId, pos, color, icon, settings, dimensions, customData, customDataMap, description);
                            waypoint.setBeaconColor(beaconColor.orElse(null));
                            waypoint.setLabelColor(labelColor.orElse(null));
                            // Fall back to the waypoint color when the icon has none
                            if (waypoint.getIcon().getColor() == null) {
                                waypoint.getIcon().setColor(waypoint.getColor());
                            }
                            return waypoint;
                        })));
    }

    /**
     * WaypointImpl's constructor matches the WaypointFactory signature, so it serves directly as
     * the factory.
     */
    public static final Codec<WaypointImpl> V1_WAYPOINT_CODEC = createWaypointCodec(WaypointImpl::new);

    @FunctionalInterface
    public interface WaypointFactory<T extends WaypointImpl> {
        /**
         * Parameter order and types must stay in step with the arguments passed at the create call
         * inside createWaypointCodec.
         */
        T create(String name, String version, String modId, String guid, String origin, String groupId,
                 WaypointPos pos, Integer color, WaypointIcon icon, WaypointSettings settings, TreeSet<String> dimensions,
                 Optional<String> customData, Optional<Map<String, String>> customDataMap, Optional<String> description);
    }
}
