/*
 * Lays out 5.9 config files under journeymap/config/5.9, starts a host once, and reads the 6.0
 * configs written directly under journeymap/config. The test expects copied values to be kept, the
 * options-manager marker to be set, and both zoom levels, 2048 and 64, to come back as 512. It
 * also expects the migration to report itself inactive for the running version after it has run.
 */
package journeymap.common.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;

import java.io.File;
import java.nio.file.Files;

import journeymap.common.Journeymap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Migrate59to60Test {
    @TempDir
    static File gameDir;

    /**
     * Parses a migrated config by file name from the 6.0 location with Gson.
     */
    private static JsonObject config(String name) throws Exception {
        return new JsonParser().parse(Files.readString(new File(gameDir, "journeymap/config/" + name + ".config").toPath())).getAsJsonObject();
    }

    @Test
    void startCopiesThe59ConfigsOnceAndResetsZoom() throws Exception {
        File legacy = new File(gameDir, "journeymap/config/5.9");
        legacy.mkdirs();
        Files.writeString(new File(legacy, "core.config").toPath(), "{\"colorSelf\":\"#123456\"}");
        Files.writeString(new File(legacy, "fullmap.config").toPath(), "{\"zoomLevel\":2048}");
        // enabled false checks that a setting other than zoom in the same file is kept while the
        // zoom is reset.
        Files.writeString(new File(legacy, "minimap1.config").toPath(), "{\"zoomLevel\":64,\"enabled\":false}");

        new Host(gameDir).start("Player");

        assertEquals("#123456", config("core").get("colorSelf").getAsString());
        assertEquals("6.0.0", config("core").get("optionsManagerViewed").getAsString());
        assertFalse(config("minimap1").get("enabled").getAsBoolean());
        assertEquals(512, config("minimap1").get("zoomLevel").getAsInt());
        assertEquals(512, config("fullmap").get("zoomLevel").getAsInt());
        assertFalse(new Migrate59to60().isActive(Journeymap.JM_VERSION));
    }
}
