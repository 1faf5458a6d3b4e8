/*
 * Round-trips a waypoint and a group, each with every field set, through their V1 NBT codecs.
 * roundTrip is the shared path for both tests: it checks how many keys the encoded compound has,
 * sends it through the compressed byte form and back, decodes it, and requires that encoding the
 * decoded value gives the same compound. The group test also checks that a group with the death
 * group's id decodes as DeathWaypointGroup.
 */
package journeymap.common.codecs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.waypoint.GroupSettings;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointIcon;
import journeymap.common.waypoint.WaypointImpl;
import journeymap.common.waypoint.WaypointPos;
import journeymap.common.waypoint.WaypointSettings;
import journeymap.common.waypoint.predefined.DeathWaypointGroup;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;

import org.junit.jupiter.api.Test;

class WaypointCodecsTest {
    /** Encodes to NBT, passes it through the saved-file form, and decodes it back. */
    private static <T> T roundTrip(info.journeymap.shaded.com.mojang.serialization.Codec<T> codec, T value, int fields) throws Exception {
        NBTTagCompound nbt = (NBTTagCompound) codec.encodeStart(Jm12NbtOps.INSTANCE, value).getOrThrow();
        assertEquals(fields, nbt.func_150296_c().size());
        // Compressed to bytes and read back, as a saved file would be, so decoding sees what the
        // disk form keeps.
        NBTTagCompound saved = CompressedStreamTools.func_152457_a(CompressedStreamTools.func_74798_a(nbt));
        T decoded = codec.parse(Jm12NbtOps.INSTANCE, saved).getOrThrow();
        // Encoding the decoded value must give an identical compound, so no field changes on the
        // way back.
        assertEquals(nbt, codec.encodeStart(Jm12NbtOps.INSTANCE, decoded).getOrThrow());
        return decoded;
    }

    /**
     * Colour, opacity, rotation and texture size are all set to values other than the defaults, so
     * each must survive the trip.
     */
    private static WaypointIcon icon() {
        WaypointIcon icon = new WaypointIcon(new ResourceLocation("journeymap", "ui/img/waypoint-icon.png"));
        icon.setColor(0x112233);
        icon.setOpacity(0.5f);
        icon.setRotation(90);
        icon.setTextureWidth(32);
        icon.setTextureHeight(24);
        return icon;
    }

    @Test
    void waypointWithEveryFieldRoundTrips() throws Exception {
        WaypointSettings settings = new WaypointSettings(false, true, false, false, false, false, false, false, true);
        WaypointImpl waypoint = new WaypointImpl("Base", "2", "journeymap", "guid-1", "player", "group-1",
                new WaypointPos(10, 64, -20), 0xFF0000, icon(), settings,
                new TreeSet<>(java.util.List.of("minecraft:overworld", "minecraft:the_nether")),
                Optional.of("custom"), Optional.of(new java.util.HashMap<>(Map.of("k", "v"))), Optional.of("home"));
        // The beacon and label colours are set after construction, so the codec must carry them
        // too.
        waypoint.setBeaconColor(0x00FF00);
        waypoint.setLabelColor(0x0000FF);

        WaypointImpl decoded = roundTrip(WaypointCodecs.V1_WAYPOINT_CODEC, waypoint, 16);
        assertEquals(waypoint, decoded);
        // The description and the label colour are checked on their own as well as through equals.
        assertEquals("home", decoded.getDescription());
        assertEquals(0x0000FF, decoded.getLabelColor());
    }

    @Test
    void groupWithEveryFieldRoundTripsAsItsOwnType() throws Exception {
        GroupSettings settings = new GroupSettings(false, true, true, false, false, false, false, false, true,
                true, true, true, true, true, new java.util.HashMap<>(Map.of("showLabel", "false")), false);
        WaypointGroupImpl group = new WaypointGroupImpl("Mine", "2", "journeymap", "group-1", Optional.of("ores"),
                Optional.of(0x123456), icon(), settings, Optional.of("custom"), "tag",
                Optional.of(new java.util.HashMap<>(Map.of("k", "v"))));
        group.setBeaconColor(0x00FF00);
        group.setLabelColor(0x0000FF);

        WaypointGroupImpl decoded = roundTrip(WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC, group, 13);
        assertEquals("tag", decoded.getTag());
        assertEquals(0x0000FF, decoded.getLabelColor());

        // Built with the id journeymap_death, empty optionals and a null tag; the decoded result
        // must be the DeathWaypointGroup subtype, not a plain group.
        WaypointGroupImpl death = new WaypointGroupImpl("Deaths", "1", "journeymap", "journeymap_death", Optional.empty(),
                Optional.empty(), icon(), new GroupSettings(), Optional.empty(), null, Optional.empty());
        assertInstanceOf(DeathWaypointGroup.class, WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC
                .parse(Jm12NbtOps.INSTANCE, WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC.encodeStart(Jm12NbtOps.INSTANCE, death).getOrThrow())
                .getOrThrow());
    }
}
