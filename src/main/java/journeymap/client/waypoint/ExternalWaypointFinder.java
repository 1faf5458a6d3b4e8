package journeymap.client.waypoint;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import journeymap.api.v2.common.util.BlockPos;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.client.io.FileHandler;
import journeymap.common.Journeymap;
import journeymap.common.waypoint.WaypointGroupStore;

import net.minecraft.client.Minecraft;

/**
 * Looks for waypoints that other map mods saved for the current world, so the manager can offer
 * to import them. Made fresh on every store reset, when the world may have changed; the files are
 * read once, on first use.
 *
 * <p>Xaero's minimap keeps them under {@code XaeroWaypoints/<world>/dim%<id>/*.txt} in the game
 * folder, where {@code <world>} is the world's folder in singleplayer and
 * {@code Multiplayer_<address>} otherwise, one waypoint a line:
 * {@code waypoint:name:initials:x:y:z:color:disabled:type:set:...} (a ":" in the name written as
 * "§§"), with y "~" when unknown and
 * color an index into the 16 chat colours.</p>
 */
public class ExternalWaypointFinder {
    private static final String XAERO_DIR = "XaeroWaypoints";
    private static final String XAERO_DEFAULT_SET = "gui.xaero_default";
    /** The 16 chat colours, in the order of Xaero's colour indexes. */
    private static final int[] CHAT_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    /**
     * Null until first read. An empty list still counts as read, so the folders are scanned at
     * most once per finder.
     */
    private List<ClientWaypointImpl> xaeroWaypoints;

    public boolean hasExternalWaypoints() {
        return !getXaeroWaypoints().isEmpty();
    }

    /**
     * Xaero's waypoints for the current world; empty when there are none or no world is loaded.
     * Each waypoint's group id is its Xaero set name (the default set becomes the default group),
     * which the import resolves to a group of that name.
     */
    public List<ClientWaypointImpl> getXaeroWaypoints() {
        // Read lazily, because a finder is made on every reset but may never be asked.
        if (xaeroWaypoints == null) {
            xaeroWaypoints = readXaeroWaypoints();
        }
        return xaeroWaypoints;
    }

    private List<ClientWaypointImpl> readXaeroWaypoints() {
        Minecraft mc = Minecraft.func_71410_x();
        String worldName = FileHandler.getWorldName(mc);
        if (worldName == null) {
            return Collections.emptyList();
        }
        // Singleplayer uses the world name as the folder; any other game prefixes it with
        // "Multiplayer_".
        File worldDir = new File(new File(FileHandler.getMinecraftDirectory(), XAERO_DIR), mc.func_71356_B() ? worldName : "Multiplayer_" + worldName);
        // listFiles gives null when the folder is missing or not a directory, which counts as no
        // waypoints.
        File[] dimDirs = worldDir.listFiles(file -> file.isDirectory() && file.getName().startsWith("dim%"));
        if (dimDirs == null) {
            return Collections.emptyList();
        }
        List<ClientWaypointImpl> waypoints = new ArrayList<>();
        for (File dimDir : dimDirs) {
            int dimension;
            try {
                // "dim%-1" gives -1. A folder whose suffix is not a number is skipped.
                dimension = Integer.parseInt(dimDir.getName().substring("dim%".length()));
            } catch (NumberFormatException e) {
                continue;
            }
            File[] files = dimDir.listFiles(file -> file.isFile() && file.getName().endsWith(".txt"));
            if (files == null) {
                continue;
            }
            for (File file : files) {
                try {
                    // An unreadable file is logged and skipped, and the other files are still
                    // read.
                    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                        if (line.startsWith("waypoint:")) {
                            ClientWaypointImpl waypoint = parseXaeroLine(line, dimension);
                            if (waypoint != null) {
                                waypoints.add(waypoint);
                            }
                        }
                    }
                } catch (IOException e) {
                    Journeymap.getLogger().warn("Cannot read Xaero waypoints from {}: {}", file, e.toString());
                }
            }
        }
        return waypoints;
    }

    /**
     * One "waypoint:" line, or null when it is too short or a number does not parse.
     */
    private static ClientWaypointImpl parseXaeroLine(String line, int dimension) {
        // Fields: 1 name, 3 to 5 x/y/z, 6 colour index, 7 disabled, 9 set. A ":" in a name is
        // stored as "§§", which keeps the indexes aligned. A line with fewer than 10 parts gives
        // null.
        String[] parts = line.split(":");
        if (parts.length < 10) {
            return null;
        }
        try {
            int x = Integer.parseInt(parts[3]);
            // "~" means the height is unknown, so it is placed at y 64.
            int y = "~".equals(parts[4]) ? 64 : Integer.parseInt(parts[4]);
            int z = Integer.parseInt(parts[5]);
            int colorIndex = Integer.parseInt(parts[6]);
            // Expects the factory to return a ClientWaypointImpl; "§§" in the name turns back into
            // ":".
            ClientWaypointImpl waypoint = (ClientWaypointImpl) WaypointFactory.createWaypoint(Journeymap.MOD_ID, new BlockPos(x, y, z), parts[1].replace("§§", ":"), dimension, true);
            if (colorIndex >= 0 && colorIndex < CHAT_COLORS.length) {
                // Forces full alpha, so index 4 gives 0xFFAA0000. An index outside 0 to 15 keeps
                // the factory's colour.
                waypoint.setColor(0xFF000000 | CHAT_COLORS[colorIndex]);
            }
            // Xaero stores "disabled", so "true" here means the waypoint is turned off.
            waypoint.setEnabled(!Boolean.parseBoolean(parts[7]));
            waypoint.setGroupId(XAERO_DEFAULT_SET.equals(parts[9]) ? WaypointGroupStore.DEFAULT.getGuid() : parts[9]);
            return waypoint;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
