/*
 * Exports one waypoint and its group through WaypointExporter in both the ZIP and DAT formats and
 * reads each back to compare with the originals. The ZIP must hold exactly two JSON entries, named
 * by guid under groups/ and waypoints/. The DAT is a compressed NBT root whose groups and
 * waypoints compounds ClientWaypointDAO decodes into maps keyed by guid. The fixtures are instance
 * fields set in the constructor, so each test gets new ones.
 */
package journeymap.client.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipFile;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WaypointExporterTest {
    private final WaypointGroupImpl group = new WaypointGroupImpl("journeymap", "Mine");
    private final ClientWaypointImpl waypoint = (ClientWaypointImpl) WaypointFactory.createWaypoint("journeymap", new BlockPos(10, 64, -20), "Home", -1, true);

    WaypointExporterTest() {
        // The group link, description and icon colour are set so that the round trips must carry
        // more than the defaults.
        waypoint.setGroupId(group.getGuid());
        waypoint.setDescription("base");
        waypoint.getIcon().setColor(0xFF0000);
    }

    @Test
    void zipHoldsGroupsAndWaypointsAsJsonAndDatReadsBackTheSame(@TempDir File dir) throws Exception {
        File zip = new File(dir, "export.zip");
        File dat = new File(dir, "export.dat");
        WaypointExporter.export(List.of(waypoint), List.of(group), zip.toPath(), WaypointExporter.Format.ZIP);
        WaypointExporter.export(List.of(waypoint), List.of(group), dat.toPath(), WaypointExporter.Format.DAT);

        // TreeMap sorts the entry names, so groups/ comes before waypoints/ in the key list
        // compared below.
        Map<String, String> entries = new TreeMap<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(e -> {
                try {
                    entries.put(e.getName(), new String(file.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                } catch (Exception ex) {
                    // Rethrown unchecked because the forEach lambda cannot throw the checked
                    // exception.
                    throw new IllegalStateException(ex);
                }
            });
        }
        assertEquals(List.of("groups/" + group.getGuid() + ".json", "waypoints/" + waypoint.getGuid() + ".json"), List.copyOf(entries.keySet()));
        // The parsed WaypointImpl is wrapped in ClientWaypointImpl so it is compared with a
        // fixture of the same type.
        assertEquals(waypoint, new ClientWaypointImpl(WaypointImpl.fromJsonString(entries.get("waypoints/" + waypoint.getGuid() + ".json"))));
        assertEquals(group, WaypointGroupImpl.GSON.fromJson(entries.get("groups/" + group.getGuid() + ".json"), WaypointGroupImpl.class));

        NBTTagCompound root;
        try (DataInputStream in = new DataInputStream(new FileInputStream(dat))) {
            root = CompressedStreamTools.func_74794_a(in);
        }
        // Each decoded map must hold only the one fixture under its guid, so an extra or a missing
        // entry fails.
        ClientWaypointDAO reader = new ClientWaypointDAO();
        assertEquals(Map.of(group.getGuid(), group), reader.decodeGroups(root.func_74775_l("groups")));
        assertEquals(Map.of(waypoint.getGuid(), waypoint), reader.decodeWaypoints(root.func_74775_l("waypoints")));
    }
}
