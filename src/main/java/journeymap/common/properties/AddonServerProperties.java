/*
 * Holds one addon's server config fields under its mod id and builds, on first request, the
 * unmodifiable field map the base class works with. setFieldMap swaps in a new map and clears the
 * cached view. getConfigFields then gives each field its name and owner and gathers the fields'
 * categories into the shared category set. fromPayload rebuilds an instance on the client from
 * JSON, replacing fields and categories before rebuilding the cache.
 */
package journeymap.common.properties;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import journeymap.common.Journeymap;
import journeymap.common.properties.catagory.Category;
import journeymap.common.properties.catagory.CategorySet;
import journeymap.common.properties.config.ConfigField;
import journeymap.common.properties.config.GsonHelper;
import journeymap.common.version.Version;

/**
 * Server properties for an addon, holding the config fields registered under the addon's mod id.
 */
public class AddonServerProperties extends ServerPropertiesBase {

    private final String modId;
    /**
     * Starts empty, so an instance that never gets setFieldMap yields an empty config map.
     */
    private Map<String, ConfigField<?>> fields = new HashMap<>();

    public AddonServerProperties(String modId) {
        super(modId, "Server addon configuration for " + modId);
        this.modId = modId;
    }

    /** No-arg constructor; the mod id is the placeholder "unknown". */
    protected AddonServerProperties() {
        super("unknown", "Server addon configuration");
        this.modId = "unknown";
    }

    public String getModId() {
        return modId;
    }

    public AddonServerProperties setFieldMap(Map<String, ConfigField<?>> fields) {
        this.fields = fields;
        // Clearing the cached view makes the next getConfigFields call bind owners for the new map
        // instead of returning the old one.
        this.configFields = null;
        return this;
    }

    @Override
    public String getName() {
        // For mod id "foo" this gives "addon.foo", while getParentCategory uses "addon_foo".
        return "addon." + modId;
    }

    public Category getParentCategory() {
        String name = "addon_" + modId;
        // Reuses a category already registered under that name; only when valueOf returns null is
        // a new one created from the name and mod id.
        Category existing = ServerCategory.valueOf(name);
        if (existing != null) {
            return existing;
        }
        return ServerCategory.create(name, modId, null);
    }

    @Override
    public Map<String, ConfigField<?>> getConfigFields() {
        if (configFields == null) {
            // Runs once per cache reset: each field gets its map key as name and this object as
            // owner, and any non-null category is added to categories.
            fields.forEach((name, field) -> {
                field.setOwner(name, this);
                Category category = field.getCategory();
                if (category != null) {
                    categories.add(category);
                }
            });
            // The unmodifiable map is a view over fields, so it blocks writes through configFields
            // but still shows later changes to the backing map.
            configFields = Collections.unmodifiableMap(fields);
        }
        return configFields;
    }

    public CategorySet getCategorySet() {
        ensureInit();
        return categories;
    }

    @Override
    public Gson getGson(boolean verbose) {
        // Builds a new Gson on each call; verbose goes to every serializer, and MapFieldSerializer
        // also gets its negation.
        return new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .registerTypeAdapter(Map.class, new GsonHelper.MapFieldSerializer(verbose, !verbose))
                .registerTypeAdapter(CategorySet.class, new GsonHelper.CategorySetSerializer(verbose))
                .registerTypeAdapter(Version.class, new GsonHelper.VersionSerializer(verbose))
                .create();
    }

    /**
     * Reconstructs an {@link AddonServerProperties} on the client from a JSON payload holding
     * optional "fields" and "categories" entries. Parse failures are logged.
     */
    public static AddonServerProperties fromPayload(String modId, String payload) {
        AddonServerProperties props = new AddonServerProperties(modId);
        props.setOnClient(true);
        try {
            // The token uses the raw ConfigField type, and the entries are cast to ConfigField<?>
            // one by one below.
            Type mapType = new TypeToken<Map<String, ConfigField>>() {}.getType();
            Gson gson = props.getGson(true);
            JsonObject root = new JsonParser().parse(payload).getAsJsonObject();

            if (root.has("fields")) {
                Map<String, ConfigField> raw = gson.fromJson(root.get("fields"), mapType);
                Map<String, ConfigField<?>> typed = new HashMap<>();
                raw.forEach((k, v) -> typed.put(k, (ConfigField<?>) v));
                // When "fields" is absent, the empty default map stays in place.
                props.setFieldMap(typed);
            }
            if (root.has("categories")) {
                // A null result keeps the existing set; categories are assigned before the field
                // pass below so the fields' categories are added to the payload's set rather than
                // to one replaced afterwards.
                CategorySet cats = gson.fromJson(root.get("categories"), CategorySet.class);
                if (cats != null) {
                    props.categories = cats;
                }
            }
            // Re-init field owners now that names are known.
            props.configFields = null;
            props.getConfigFields();
        } catch (Exception e) {
            // Any failure, such as a payload that is not a JSON object, is logged and the partly
            // filled instance is still returned.
            Journeymap.getLogger().error("Failed to parse AddonServerProperties payload for " + modId, e);
        }
        return props;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
