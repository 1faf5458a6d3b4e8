/*
 * Base for client option sets: each is saved as a .config file under the Minecraft folder, named
 * by getName(). getConfigFields finds the subclass's public ConfigField fields by reflection on
 * its first call, registers their owner and categories, and keeps the map. getGson builds a new
 * pretty-printing Gson on each call, with adapters set by the verbose flag.
 */
package journeymap.client.properties;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import journeymap.client.Constants;
import journeymap.client.io.FileHandler;
import journeymap.common.properties.PropertiesBase;
import journeymap.common.properties.catagory.CategorySet;
import journeymap.common.properties.config.ConfigField;
import journeymap.common.properties.config.GsonHelper;
import journeymap.common.version.Version;

/**
 * Options kept on the client, one file each: {@code <mc>/journeymap/config/<name>.config}. The
 * fields are the subclass's public ConfigField fields, named after the Java field.
 */
public abstract class ClientPropertiesBase extends PropertiesBase {

    @Override
    public File getFile() {
        return new File(FileHandler.getMinecraftDirectory(),
                Constants.JOURNEYMAP_DIR + File.separator + "config" + File.separator + getName() + ".config");
    }

    @Override
    public Map<String, ConfigField<?>> getConfigFields() {
        // Built on the first call only; fields added later are never picked up.
        if (configFields == null) {
            Map<String, ConfigField<?>> fields = new LinkedHashMap<>();
            // getFields returns public fields only, inherited public ones included, so protected
            // or private ConfigFields are skipped.
            for (Field field : getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && ConfigField.class.isAssignableFrom(field.getType())) {
                    try {
                        // Every matching field must already hold a value; a null one fails at
                        // setOwner.
                        ConfigField<?> configField = (ConfigField<?>) field.get(this);
                        configField.setOwner(field.getName(), this);
                        // Fields with no category add nothing to the category set.
                        if (configField.getCategory() != null) {
                            categories.add(configField.getCategory());
                        }
                        fields.put(field.getName(), configField);
                    } catch (IllegalAccessException e) {
                        // Not expected for a public field; it is rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Keeps the order getFields gave, which the JVM does not promise matches declaration
            // order.
            configFields = Collections.unmodifiableMap(fields);
        }
        return configFields;
    }

    @Override
    public Gson getGson(boolean verbose) {
        // The map adapter gets both verbose and its negation.
        return new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Map.class, new GsonHelper.MapFieldSerializer(verbose, !verbose))
                .registerTypeAdapter(CategorySet.class, new GsonHelper.CategorySetSerializer(verbose))
                .registerTypeAdapter(Version.class, new GsonHelper.VersionSerializer(verbose))
                .create();
    }
}
