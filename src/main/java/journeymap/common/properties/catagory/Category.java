/*
 * Holds a settings category's name, label and tooltip. Equality and hashing use the name alone, so
 * categories that share a name but differ in label count as one, and a CategorySet keeps only the
 * first of them.
 */
package journeymap.common.properties.catagory;

/**
 * A group of settings shown together in the options, known by its unique name.
 */
public class Category {
    private final String name;
    private final String label;
    private final String tooltip;

    public Category(String name, String label, String tooltip) {
        this.name = name;
        this.label = label;
        this.tooltip = tooltip;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getTooltip() {
        return tooltip;
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-Category argument gives false. The name must not be null, or this method
        // and hashCode throw.
        return o instanceof Category other && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
