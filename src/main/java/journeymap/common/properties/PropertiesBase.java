package journeymap.common.properties;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import journeymap.common.properties.catagory.CategorySet;
import journeymap.common.properties.config.ConfigField;

/**
 * A named set of config fields, serialised with Gson. Subclasses build the field map on first use
 * of getConfigFields, setting each field's owner and collecting its category.
 */
public abstract class PropertiesBase implements Cloneable {
    /** The fields by name; null until getConfigFields has built them. */
    protected Map<String, ConfigField<?>> configFields;
    /** The categories of the fields. */
    protected CategorySet categories = new CategorySet();

    public abstract String getName();

    public abstract Map<String, ConfigField<?>> getConfigFields();

    /** A Gson for this object; verbose also writes each field's default and category. */
    public abstract Gson getGson(boolean verbose);

    /** Builds the field map, and with it the categories, if not done yet. */
    protected void ensureInit() {
        if (configFields == null) {
            // Called for its side effect of building the map and categories; the returned map is
            // not needed here.
            getConfigFields();
        }
    }

    /**
     * The file these properties are kept in. Only properties saved on disk (the client's) have
     * one; the server's travel in packets.
     */
    public File getFile() {
        // Subclasses kept on disk override this; the others throw, so save() on them fails.
        throw new UnsupportedOperationException(getName() + " properties are not kept in a file");
    }

    /**
     * Reads the file's values (a JSON object of field name to value) into the fields of the same
     * name; fields the file lacks keep their value. A missing file is written with the current
     * values when createIfMissing, else left alone.
     */
    public void load(File file, boolean createIfMissing) throws IOException {
        if (!file.exists()) {
            if (createIfMissing) {
                // Writes the current values, which are the defaults if nothing was set yet.
                save(file);
            }
            return;
        }
        Gson gson = new Gson();
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // A file whose top level is not a JSON object makes getAsJsonObject throw.
            json = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (Map.Entry<String, ConfigField<?>> entry : getConfigFields().entrySet()) {
            JsonElement value = json.get(entry.getKey());
            // Null entries are skipped, so the file can never set a field to null.
            if (value != null && !value.isJsonNull()) {
                setFromJson(gson, entry.getValue(), value);
            }
        }
    }

    private static <T> void setFromJson(Gson gson, ConfigField<T> field, JsonElement value) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) field.getDefaultValue().getClass();
        field.set(gson.fromJson(value, type));
    }

    /** Writes the current values to {@link #getFile()}. */
    public void save() {
        try {
            save(getFile());
        } catch (IOException e) {
            // Wrapped unchecked so ConfigField.save and other callers need no throws clause.
            throw new IllegalStateException("Cannot save " + getName() + " properties", e);
        }
    }

    private void save(File file) throws IOException {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonObject json = new JsonObject();
        getConfigFields().forEach((name, field) -> json.add(name, gson.toJsonTree(field.get())));
        file.getParentFile().mkdirs();
        // Opened with the default options, so an existing file is truncated and written anew.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            gson.toJson(json, writer);
        }
    }
}
