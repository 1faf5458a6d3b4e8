package journeymap.client.waypoint;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import info.journeymap.shaded.com.mojang.serialization.Codec;
import info.journeymap.shaded.com.mojang.serialization.DataResult;
import info.journeymap.shaded.com.mojang.serialization.JsonOps;
import info.journeymap.shaded.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;

import journeymap.common.Journeymap;
import journeymap.common.codecs.WaypointCodecs;
import journeymap.common.waypoint.WaypointIcon;
import journeymap.common.waypoint.WaypointPos;
import journeymap.common.waypoint.WaypointSettings;

/**
 * Reads the waypoints that older versions kept as one JSON file each ({@code <id>.json}) in the
 * world's waypoint folder: id, name, origin, type ("Death" for death points), x/y/z, r/g/b,
 * enable/showDeviation/persistent and a list of dimensions, old dimension names being mapped to
 * the namespaced ones. Once their waypoints are in the local store or sent to the server, the files
 * are moved to backups ({@link #moveToBackup}); each waypoint's guid is derived from its id.
 */
public class LegacyWaypointFileMigrator {
    /**
     * Only for reading: every getter yields null, so this codec has nothing to encode.
     */
    private static final Codec<ClientWaypointImpl> LEGACY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.fieldOf("id").forGetter(waypoint -> null),
                    Codec.STRING.fieldOf("name").forGetter(waypoint -> null),
                    Codec.STRING.optionalFieldOf("origin", "journeymap").forGetter(waypoint -> null),
                    Codec.STRING.optionalFieldOf("type", "Normal").forGetter(waypoint -> null),
                    WaypointCodecs.LEGACY_POS_CODEC.forGetter(waypoint -> null),
                    WaypointCodecs.LEGACY_COLOR_CODEC.forGetter(waypoint -> null),
                    WaypointCodecs.LEGACY_SETTINGS_CODEC.forGetter(waypoint -> null),
                    WaypointCodecs.LEGACY_DIMENSIONS_CODEC.forGetter(waypoint -> null))
            .apply(instance, LegacyWaypointFileMigrator::create));

    private static ClientWaypointImpl create(String id, String name, String origin, String type, WaypointPos pos,
                                             Integer color, WaypointSettings settings, TreeSet<String> dimensions) {
        // Matched exactly and case-sensitively; any other type becomes a normal waypoint.
        boolean death = "Death".equals(type);
        TreeSet<String> migratedDimensions = new TreeSet<>();
        // Old dimension names map to namespaced ones. Names that map to the same key collapse into
        // one entry in the set.
        dimensions.forEach(dim -> migratedDimensions.add(WaypointCodecs.waypointMigration(dim)));
        // A name-based UUID from the id bytes, so reading the same file again always yields the
        // same guid.
        ClientWaypointImpl waypoint = new ClientWaypointImpl(name, "1", "journeymap",
                UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString(),
                origin,
                death ? "journeymap_death" : "journeymap_default",
                pos,
                color,
                new WaypointIcon(death ? WaypointIcon.DEFAULT_ICON_DEATH : WaypointIcon.DEFAULT_ICON_NORMAL),
                settings,
                migratedDimensions,
                Optional.empty(), Optional.empty(), Optional.empty());
        // The icon is tinted with the same colour as the waypoint.
        waypoint.getIcon().setColor(color);
        return waypoint;
    }

    /**
     * Reads every {@code .json} file in the folder, in name order. Files that cannot be read are
     * logged and skipped. A null or missing folder gives an empty list.
     */
    public static List<ClientWaypointImpl> loadWaypoints(File dir) {
        if (dir == null) {
            return Collections.emptyList();
        }
        // listFiles gives null for a missing folder or one that is not a directory.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return Collections.emptyList();
        }
        // Sorted by path, so the order does not depend on the file system.
        Arrays.sort(files);
        List<ClientWaypointImpl> waypoints = new ArrayList<>();
        for (File file : files) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Malformed JSON throws a RuntimeException, which is caught below so one bad file
                // does not stop the rest.
                JsonElement json = new JsonParser().parse(reader);
                DataResult<ClientWaypointImpl> result = LEGACY_CODEC.parse(JsonOps.INSTANCE, json);
                // A result and an error can both be present after a partial decode; only a result
                // is added.
                result.result().ifPresent(waypoints::add);
                result.error().ifPresent(err -> Journeymap.getLogger().warn("Skipping legacy waypoint file {}: {}", file, err.message()));
            } catch (IOException | RuntimeException e) {
                Journeymap.getLogger().warn("Skipping legacy waypoint file {}: {}", file, e.toString());
            }
        }
        if (!waypoints.isEmpty()) {
            Journeymap.getLogger().info("Read {} waypoint(s) from legacy files in {}", waypoints.size(), dir);
        }
        return waypoints;
    }

    /**
     * Moves each {@code .json} file in the folder to {@code <name>.bak}, as the local store's file
     * is moved when it is migrated, so it is not read again.
     */
    public static void moveToBackup(File dir) {
        // Moving each file to .bak stops loadWaypoints from finding it again.
        for (File file : dir.listFiles((d, name) -> name.endsWith(".json"))) {
            File backup = new File(dir, file.getName() + ".bak");
            // An earlier backup of the same name is removed first, since renameTo may fail when
            // the target exists.
            backup.delete();
            if (file.renameTo(backup)) {
                Journeymap.getLogger().info("Moved legacy waypoint file to {}", backup);
            } else {
                Journeymap.getLogger().error("Could not move {} to {}", file, backup);
            }
        }
    }
}
