/*
 * Converts properties objects to JSON and back through Gson: a config field map, a category set
 * and a version each get one class that both writes and reads them. The flags given at
 * construction choose only the written shape. Each reader accepts every shape its writer can
 * produce, so output written verbose, compact or values-only can be read by any instance. Reading
 * never needs the original objects: field types, defaults and categories are rebuilt from what the
 * JSON holds.
 */
package journeymap.common.properties.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import journeymap.common.properties.ServerCategory;
import journeymap.common.properties.catagory.Category;
import journeymap.common.properties.catagory.CategorySet;
import journeymap.common.version.Version;

/**
 * Gson adapters for properties: field maps, category sets and versions. Verbose output carries
 * what a reader needs to rebuild the object elsewhere (defaults, category labels).
 */
public final class GsonHelper {
    /**
     * Only the nested adapter classes are used; the class itself cannot be instantiated from
     * outside.
     */
    private GsonHelper() {
    }

    /**
     * A field map as a JSON object keyed by field name. Each field is its bare value when
     * valuesOnly, else an object with "value" and, when verbose, "default" and "category".
     * Reading builds a field by the value's JSON type: a boolean, an integer with no range, or
     * text (an enum field's constant comes back as its name, as the JSON names no enum).
     */
    public static class MapFieldSerializer implements JsonSerializer<Map<String, ConfigField<?>>>, JsonDeserializer<Map<String, ConfigField<?>>> {
        /**
         * Adds each field's default and, when it has one, its category to the written object.
         */
        private final boolean verbose;
        /**
         * Takes priority over verbose: with it set, serialize writes the bare value and returns
         * before verbose is looked at.
         */
        private final boolean valuesOnly;

        public MapFieldSerializer(boolean verbose, boolean valuesOnly) {
            this.verbose = verbose;
            this.valuesOnly = valuesOnly;
        }

        @Override
        public JsonElement serialize(Map<String, ConfigField<?>> fields, Type type, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            fields.forEach((name, field) -> {
                // Written through the Gson context, so the value's own type decides its JSON form;
                // a boolean field, for example, gives true or false.
                JsonElement value = context.serialize(field.get());
                if (valuesOnly) {
                    json.add(name, value);
                    return;
                }
                JsonObject entry = new JsonObject();
                entry.add("value", value);
                if (verbose) {
                    entry.add("default", context.serialize(field.getDefaultValue()));
                    // A field with no category writes no key, and reading then leaves the rebuilt
                    // field's category unset.
                    if (field.getCategory() != null) {
                        entry.addProperty("category", field.getCategory().getName());
                    }
                }
                json.add(name, entry);
            });
            return json;
        }

        @Override
        public Map<String, ConfigField<?>> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // LinkedHashMap keeps the fields in the order the JSON object lists them.
            Map<String, ConfigField<?>> fields = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                JsonElement element = entry.getValue();
                // A bare value (values-only output) and an object holding "value" are both
                // accepted: {"a": true} and {"a": {"value": true}} give the same field.
                JsonObject object = element.isJsonObject() ? element.getAsJsonObject() : null;
                JsonElement value = object != null ? object.get("value") : element;
                // The whole read fails, naming the key and the raw element, if the value is
                // missing from an object, or if it is a JSON null, an array or a nested object.
                if (value == null || !value.isJsonPrimitive()) {
                    throw new JsonParseException("Unsupported config field " + entry.getKey() + ": " + element);
                }
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                // Without a stored default, the current value doubles as the default, so {"size":
                // 5} becomes an integer field whose default and value are both 5.
                JsonElement defaultValue = object != null && object.has("default") ? object.get("default") : value;
                ConfigField<?> field;
                // Only JSON booleans and numbers pick the typed fields; a quoted "true" or "5"
                // stays text, because the checks look at the JSON type and not the content.
                if (primitive.isBoolean()) {
                    field = new BooleanField(entry.getKey(), defaultValue.getAsBoolean()).set(primitive.getAsBoolean());
                } else if (primitive.isNumber()) {
                    // The bounds are the whole int range, so any whole number read fits the field.
                    field = new IntegerField(entry.getKey(), defaultValue.getAsInt(), Integer.MIN_VALUE, Integer.MAX_VALUE).set(primitive.getAsInt());
                } else {
                    field = new StringField(entry.getKey(), defaultValue.getAsString()).set(primitive.getAsString());
                }
                if (object != null && object.has("category")) {
                    // The category is looked up by the same name that serialize wrote from
                    // getName.
                    field.setCategory(ServerCategory.valueOf(object.get("category").getAsString()));
                }
                fields.put(entry.getKey(), field);
            }
            return fields;
        }
    }

    /**
     * A category set as a JSON array: names, or when verbose objects with name, label and tooltip.
     * Reading creates the categories not known yet.
     */
    public static class CategorySetSerializer implements JsonSerializer<CategorySet>, JsonDeserializer<CategorySet> {
        private final boolean verbose;

        public CategorySetSerializer(boolean verbose) {
            this.verbose = verbose;
        }

        @Override
        public JsonElement serialize(CategorySet categories, Type type, JsonSerializationContext context) {
            JsonArray json = new JsonArray();
            // Elements are written in the set's iteration order.
            for (Category category : categories) {
                // Compact output keeps only the name; read back, label and tooltip come out null.
                if (!verbose) {
                    json.add(new JsonPrimitive(category.getName()));
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("name", category.getName());
                entry.addProperty("label", category.getLabel());
                entry.addProperty("tooltip", category.getTooltip());
                json.add(entry);
            }
            return json;
        }

        @Override
        public CategorySet deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            CategorySet categories = new CategorySet();
            for (JsonElement element : json.getAsJsonArray()) {
                // Each element is checked on its own, so names and objects may be mixed in one
                // array.
                if (element.isJsonObject()) {
                    JsonObject entry = element.getAsJsonObject();
                    // The name is required; label and tooltip may be absent or JSON null.
                    categories.add(ServerCategory.create(entry.get("name").getAsString(),
                            stringOrNull(entry.get("label")), stringOrNull(entry.get("tooltip"))));
                } else {
                    categories.add(ServerCategory.create(element.getAsString(), null, null));
                }
            }
            return categories;
        }

        /**
         * A missing key (get returns null) and an explicit JSON null both give null.
         */
        private static String stringOrNull(JsonElement element) {
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }
    }

    /**
     * A version as "major.minor.micro", or when verbose as an object of the three numbers.
     */
    public static class VersionSerializer implements JsonSerializer<Version>, JsonDeserializer<Version> {
        private final boolean verbose;

        public VersionSerializer(boolean verbose) {
            this.verbose = verbose;
        }

        @Override
        public JsonElement serialize(Version version, Type type, JsonSerializationContext context) {
            if (!verbose) {
                // The compact text is read back by Version.from.
                return new JsonPrimitive(version.toString());
            }
            JsonObject json = new JsonObject();
            json.addProperty("major", version.major());
            json.addProperty("minor", version.minor());
            json.addProperty("micro", version.micro());
            return json;
        }

        @Override
        public Version deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // The object form needs all three keys and reads each as an int, in the order major,
            // minor, micro.
            if (json.isJsonObject()) {
                JsonObject object = json.getAsJsonObject();
                return new Version(object.get("major").getAsInt(), object.get("minor").getAsInt(), object.get("micro").getAsInt());
            }
            return Version.from(json.getAsString());
        }
    }
}
