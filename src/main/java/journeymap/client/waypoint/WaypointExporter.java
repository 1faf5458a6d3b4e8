package journeymap.client.waypoint;

import info.journeymap.shaded.com.mojang.serialization.DataResult;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import journeymap.common.Journeymap;
import journeymap.common.codecs.WaypointGroupCodecs;
import journeymap.common.nbt.Jm12NbtOps;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointImpl;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Writes waypoint/group exchange files to disk. The source scope is not embedded in either format.
 *
 * <p>{@link #exportZip} writes a zip archive of individual JSON files, one per waypoint and one per group.
 * See {@link WaypointGroupImpl#GSON} and {@link WaypointImpl#GSON}.
 *
 * <p>{@link #writeDat} emits an uncompressed NBT stream.
 */
public final class WaypointExporter {

    public enum Format {
        /**
         * Zip archive of individual JSON files per waypoint/group.
         */
        ZIP,
        /**
         * Uncompressed NBT stream.
         */
        DAT
    }

    private WaypointExporter() {
    }

    /**
     * Exports the given waypoints and groups to {@code target} in the requested format.
     */
    public static void export(Collection<WaypointImpl> waypoints, Collection<WaypointGroupImpl> groups,
                              Path target, Format format) throws IOException {
        // Both formats overwrite the target file, and neither one records the scope the data came
        // from.
        switch (format) {
            case ZIP:
                exportZip(waypoints, groups, target);
                break;
            case DAT:
                exportDat(waypoints, groups, target);
                break;
            default:
                break;
        }
    }

    // ─── ZIP ───────────────────────────────────────────────────────────────────

    /**
     * Writes a waypoint bundle as a zip file containing one JSON entry per waypoint
     * ({@code waypoints/<guid>.json}) and one per group ({@code groups/<guid>.json}).
     * Each entry contains the JSON produced by {@link WaypointImpl#GSON}
     * and {@link WaypointGroupImpl#GSON} respectively.
     */
    static void exportZip(Collection<WaypointImpl> waypoints, Collection<WaypointGroupImpl> groups,
                          Path target) throws IOException {
        // The zip stream is closed before the file stream, which writes the central directory; a
        // file left open without it is not a readable archive.
        try (FileOutputStream fos = new FileOutputStream(target.toFile());
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            for (WaypointGroupImpl group : groups) {
                String json = WaypointGroupImpl.GSON.toJson(group);
                // Entry names use the guid, so two items with the same guid produce duplicate
                // entry names, and ZipOutputStream throws on a duplicate entry.
                writeZipEntry(zos, "groups/" + group.getGuid() + ".json", json);
            }
            // Groups are written before waypoints, so a reader that goes through entries in order
            // sees each group before the waypoints that may refer to it.
            for (WaypointImpl waypoint : waypoints) {
                String json = WaypointImpl.GSON.toJson(waypoint);
                writeZipEntry(zos, "waypoints/" + waypoint.getGuid() + ".json", json);
            }
        }
    }

    private static void writeZipEntry(ZipOutputStream zos, String entryName,
                                      String content) throws IOException {
        zos.putNextEntry(new ZipEntry(entryName));
        zos.write(content.getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
    }

    // ─── DAT ───────────────────────────────────────────────────────────────────

    static void exportDat(Collection<WaypointImpl> waypoints, Collection<WaypointGroupImpl> groups,
                          Path target) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(target.toFile())) {
            writeDat(waypoints, groups, fos);
        }
    }

    /**
     * Writes the export tag to an arbitrary stream as uncompressed NBT.
     * Used by {@link #exportDat} to write to a {@link FileOutputStream}.
     */
    public static void writeDat(Collection<WaypointImpl> waypoints, Collection<WaypointGroupImpl> groups,
                                OutputStream out) throws IOException {
        NBTTagCompound root = buildDatTag(waypoints, groups);
        // The DataOutputStream is flushed but not closed, so the caller's stream stays open;
        // exportDat closes it through its own try block.
        DataOutputStream dos = new DataOutputStream(out);
        CompressedStreamTools.func_74800_a(root, dos);
        dos.flush();
    }

    static NBTTagCompound buildDatTag(Collection<WaypointImpl> waypoints,
                                      Collection<WaypointGroupImpl> groups) {
        NBTTagCompound root = new NBTTagCompound();

        NBTTagCompound groupsTag = new NBTTagCompound();
        NBTTagCompound waypointsTag = new NBTTagCompound();

        for (WaypointGroupImpl group : groups) {
            DataResult<NBTBase> result = WaypointGroupCodecs.V1_WAYPOINT_GROUP_CODEC
                    .encodeStart(Jm12NbtOps.INSTANCE, group);
            // The groups are keyed by guid, so a later item with the same guid replaces an earlier
            // one. Items that fail to encode are logged and left out, and the export still goes
            // ahead.
            result.result().ifPresent(tag -> groupsTag.func_74782_a(group.getGuid(), tag));
            result.error().ifPresent(err ->
                    Journeymap.getLogger().warn("WaypointExporter: could not encode group {}: {}", group.getGuid(), err.message()));
        }

        for (WaypointImpl waypoint : waypoints) {
            DataResult<NBTBase> result = ClientWaypointImpl.CODEC.encodeStart(Jm12NbtOps.INSTANCE, waypoint);
            result.result().ifPresent(tag -> waypointsTag.func_74782_a(waypoint.getGuid(), tag));
            result.error().ifPresent(err ->
                    Journeymap.getLogger().warn("WaypointExporter: could not encode waypoint {}: {}", waypoint.getGuid(), err.message()));
        }

        // Both sections are always present, even when they are empty, so a reader can depend on
        // the "groups" and "waypoints" keys existing.
        root.func_74782_a("groups", groupsTag);
        root.func_74782_a("waypoints", waypointsTag);
        return root;
    }
}
