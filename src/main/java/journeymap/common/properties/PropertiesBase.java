package journeymap.common.properties;

import com.google.gson.Gson;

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
            getConfigFields();
        }
    }
}
