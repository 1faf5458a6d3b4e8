package journeymap.common.properties.config;

import journeymap.common.properties.PropertiesBase;
import journeymap.common.properties.catagory.Category;

/**
 * A named setting with its default, its current value and the category it is shown in. The owner
 * gives it its name when the owner's field map is built.
 */
public abstract class ConfigField<T> {
    protected String key;
    protected final T defaultValue;
    protected T value;
    private Category category;
    private PropertiesBase owner;

    protected ConfigField(String key, T defaultValue) {
        // Only a starting key; setOwner replaces it when the owner builds its map.
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    /** The field's name in its owner's file. */
    public String getKey() {
        return key;
    }

    public T get() {
        return value;
    }

    /** Sets the value; returns this field, so a save can follow. */
    public ConfigField<T> set(T value) {
        this.value = value;
        return this;
    }

    /** Saves the properties this field belongs to. */
    public void save() {
        // Needs setOwner first; until then owner is null and this throws.
        owner.save();
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public Category getCategory() {
        return category;
    }

    public ConfigField<T> setCategory(Category category) {
        this.category = category;
        return this;
    }

    public void setOwner(String key, PropertiesBase owner) {
        this.key = key;
        this.owner = owner;
    }
}
