package journeymap.common.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cpw.mods.fml.common.Loader;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import journeymap.common.Journeymap;
import journeymap.common.properties.ServerPropertiesBase;
import journeymap.common.properties.TeleportOption;
import journeymap.common.properties.config.BooleanField;
import journeymap.common.properties.config.ConfigField;
import journeymap.common.properties.config.EnumField;

/**
 * The server admin's configuration, handed to {@link journeymap.common.Journeymap} at pre-init:
 * the teleport option (GLOBAL_ONLY also keeps players who are no admins to global waypoints) and
 * what players may do with waypoints. The admin edits it by hand in
 * {@code config/journeymap/server.config}; it is read at each server start, and written with the
 * defaults when missing.
 */
public class ForgeConfig extends ServerPropertiesBase {
    public final EnumField<TeleportOption> teleportOption = new EnumField<>("teleportOption", TeleportOption.OPS);
    public final BooleanField waypointsEnabled = new BooleanField("waypointsEnabled", true);
    public final BooleanField hideCoordinates = new BooleanField("hideCoordinates", false);
    public final BooleanField deathPointsEnabled = new BooleanField("deathPointsEnabled", true);

    public ForgeConfig() {
        super("server", "The server's settings");
    }

    @Override
    public String getName() {
        return "server";
    }

    @Override
    public File getFile() {
        // For example, this gives config/journeymap/server.config under the config directory.
        return new File(Loader.instance().getConfigDir(), "journeymap" + File.separator + getName() + ".config");
    }

    @Override
    public Map<String, ConfigField<?>> getConfigFields() {
        // The map is built once, on first use. The LinkedHashMap keeps the fields in the listed
        // order.
        if (configFields == null) {
            Map<String, ConfigField<?>> fields = new LinkedHashMap<>();
            for (ConfigField<?> field : List.of(teleportOption, waypointsEnabled, hideCoordinates, deathPointsEnabled)) {
                // Each field is given its owner before it goes into the map.
                field.setOwner(field.getKey(), this);
                fields.put(field.getKey(), field);
            }
            // The map is unmodifiable, so callers cannot add or remove settings.
            configFields = Collections.unmodifiableMap(fields);
        }
        return configFields;
    }

    @Override
    public Gson getGson(boolean verbose) {
        // The same pretty-printing Gson serves both values of verbose.
        return new GsonBuilder().setPrettyPrinting().create();
    }

    /** Reads the file, or writes it with the current values; a file that cannot be read is logged. */
    public void load() {
        try {
            load(getFile(), true);
        } catch (IOException | RuntimeException e) {
            Journeymap.getLogger().error("Cannot read {}: {}", getFile(), e.toString());
        }
    }
}
