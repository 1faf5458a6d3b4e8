package journeymap.client.properties;

import java.util.HashMap;
import java.util.Map;

import journeymap.client.model.grid.GridSpecs;
import journeymap.common.properties.config.BooleanField;
import journeymap.common.properties.config.IntegerField;
import journeymap.common.properties.config.StringField;

/**
 * The client's general options: what the player has seen, mapping, and the colours of the
 * player arrow and of mobs and players (hex strings, "#rrggbb").
 */
public class CoreProperties extends ClientPropertiesBase {
    /** The version whose options manager the player last opened; empty if never. */
    public final StringField optionsManagerViewed = new StringField("optionsManagerViewed", "");
    /** The version whose splash ("what's new") the player last saw; empty if never. */
    public final StringField splashViewed = new StringField("splashViewed", "");
    /** Whether chunk heightmaps are ignored when finding the surface. */
    public final BooleanField ignoreHeightmaps = (BooleanField) new BooleanField("ignoreHeightmaps", false).setCategory(ClientCategory.Cartography);
    /** How far around the player chunks are mapped, in chunks. */
    public final IntegerField mappingDistance = (IntegerField) new IntegerField("mappingDistance", 8, 1, 32).setCategory(ClientCategory.Cartography);
    /** Client ticks between two mapping passes around the player. */
    public final IntegerField mappingInterval = (IntegerField) new IntegerField("mappingInterval", 20, 1, 1200).setCategory(ClientCategory.Cartography);
    /** The grid drawn over each map type. */
    public final GridSpecs gridSpecs = new GridSpecs();

    /**
     * Stored as "#rrggbb" strings and read through getColor; the '#' is optional to the parser.
     */
    public final StringField colorSelf = new StringField("colorSelf", "#0000ff");
    public final StringField colorPassive = new StringField("colorPassive", "#bbbbbb");
    public final StringField colorPassiveLabel = new StringField("colorPassiveLabel", "#bbbbbb");
    public final StringField colorHostile = new StringField("colorHostile", "#ff0000");
    public final StringField colorHostileLabel = new StringField("colorHostileLabel", "#ff0000");
    public final StringField colorPet = new StringField("colorPet", "#0077ff");
    public final StringField colorPetLabel = new StringField("colorPetLabel", "#0077ff");
    public final StringField colorVillager = new StringField("colorVillager", "#88e188");
    public final StringField colorVillagerLabel = new StringField("colorVillagerLabel", "#88e188");
    public final StringField colorPlayer = new StringField("colorPlayer", "#ffffff");
    public final StringField colorPlayerLabel = new StringField("colorPlayerLabel", "#ffffff");

    /** Mob colours by field, read from the hex strings on first use and kept until cleared. */
    private final Map<StringField, Integer> mobColors = new HashMap<>();

    /** The colour in the field as RGB; a value that is not hex gives the field's default. */
    public int getColor(StringField field) {
        // Cached per field. A field edited after its first read keeps its old colour until
        // clearMobColors runs.
        return mobColors.computeIfAbsent(field, f -> {
            try {
                // Any string that is not hex, including "" or a bare "#", throws here and falls
                // back below.
                return parseHex(f.get());
            } catch (NumberFormatException e) {
                // If the default also fails to parse, the exception leaves the lambda and nothing
                // is cached.
                return parseHex(f.getDefaultValue());
            }
        });
    }

    /** Forgets the colours read, so the next getColor reads the fields again (after an edit). */
    public void clearMobColors() {
        // Call after a colour field changes; every field is read again on its next use.
        mobColors.clear();
    }

    /**
     * Takes "#0077ff" or "0077ff" and gives 0x0077FF = 30719. Eight digits above 7fffffff overflow
     * int and throw NumberFormatException.
     */
    private static int parseHex(String hex) {
        return Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16);
    }

    @Override
    public String getName() {
        // Unlike the other property set names, such as "fullmap" and "minimap1".
        return "core";
    }
}
