package journeymap.client.io;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;

import journeymap.client.Constants;
import journeymap.common.Journeymap;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

/**
 * Where the mod keeps its files: {@code <game dir>/journeymap/data/sp/<world folder>} for a
 * singleplayer world, {@code .../mp/<server address>} for a remote server, with the world's
 * waypoints in {@code waypoints/} and the plugins' data in {@code addon-data/} below it.
 */
public class FileHandler {
    public static final String WAYPOINT_DIR = "waypoints";
    public static final String ADDON_DIR = "addon-data";
    /** Folder in the jar holding the message models (JSON): {@code <name>-<language>.json}. */
    public static final String ASSETS_JOURNEYMAP_MESSAGE = "/assets/journeymap/lang/message/";

    /** The game folder, as it was when this class loaded. */
    public static final File MinecraftDirectory = getMinecraftDirectory();

    public static File getMinecraftDirectory() {
        return Minecraft.func_71410_x().field_71412_D;
    }

    /**
     * Name of the current world's folder, or null while no world is loaded. Characters not
     * allowed in file names become underscores.
     */
    public static String getWorldName(Minecraft mc) {
        if (mc.field_71441_e == null) {
            return null;
        }
        // Singleplayer uses the integrated server's folder name; otherwise the name is the server
        // entry's address.
        String name = mc.func_71356_B()
                ? MinecraftServer.func_71276_C().func_71270_I()
                : mc.func_147104_D().field_78845_b;
        return safeName(name);
    }

    /** The name with each character not allowed in file names made an underscore. */
    private static String safeName(String name) {
        // Everything except ASCII letters, digits, '_', '-', '.' and space becomes '_'. So "a:b"
        // and "a/b" both give "a_b", and "é" gives "_".
        return name.replaceAll("[^\\w\\-. ]", "_");
    }

    /**
     * The mod's folder for the current world, created on first use; null while no world is loaded.
     */
    public static File getJMWorldDir(Minecraft mc) {
        String worldName = getWorldName(mc);
        if (worldName == null) {
            return null;
        }
        File dir = getJMWorldDir(worldName, mc.func_71356_B());
        // The folder is made on every call. A failure to make it is not reported here.
        dir.mkdirs();
        return dir;
    }

    /** The mod's folder for the single-player world saved in the folder of the name; not created. */
    public static File getJMWorldDir(String saveFolderName) {
        // The same safeName as getWorldName is used, so this finds the folder made while that
        // world was loaded.
        return getJMWorldDir(safeName(saveFolderName), true);
    }

    private static File getJMWorldDir(String worldName, boolean singlePlayer) {
        return new File(getMinecraftDirectory(), Constants.JOURNEYMAP_DIR + File.separator + "data"
                + File.separator + (singlePlayer ? "sp" : "mp") + File.separator + worldName);
    }

    /**
     * The current world's waypoint folder, or null while no world is loaded.
     */
    public static File getWaypointDir() {
        return getWaypointDir(getJMWorldDir(Minecraft.func_71410_x()));
    }

    public static File getWaypointDir(File jmWorldDir) {
        if (jmWorldDir == null) {
            return null;
        }
        File dir = new File(jmWorldDir, WAYPOINT_DIR);
        // The waypoint folder is made on every call.
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder below which each plugin gets its own data folder, or null while no world is
     * loaded.
     */
    public static File getAddonDataPath(Minecraft mc) {
        File worldDir = getJMWorldDir(mc);
        // Only the world folder is made here, not addon-data.
        return worldDir == null ? null : new File(worldDir, ADDON_DIR);
    }

    /**
     * Reads the message model (JSON) of the name for the player's language, falling back to
     * en_US; null when neither is in the jar or it cannot be read.
     */
    public static <M> M getMessageModel(Class<M> model, String filePrefix) {
        String language = Minecraft.func_71410_x().field_71474_y.field_74363_ab;
        // The file is "<prefix>-<language>.json", e.g. "<prefix>-en_US.json" for the language
        // en_US.
        InputStream in = FileHandler.class.getResourceAsStream(ASSETS_JOURNEYMAP_MESSAGE + filePrefix + "-" + language + ".json");
        if (in == null) {
            in = FileHandler.class.getResourceAsStream(ASSETS_JOURNEYMAP_MESSAGE + filePrefix + "-en_US.json");
        }
        if (in == null) {
            return null;
        }
        // The stream is read as UTF-8 and closed however reading ends.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, model);
        } catch (Exception e) {
            Journeymap.getLogger().error("Could not read message model {}: {}", filePrefix, e.toString());
            return null;
        }
    }
}
