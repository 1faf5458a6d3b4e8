package journeymap.common.properties.catagory;

import java.util.LinkedHashSet;

/**
 * The categories a properties object's fields belong to, in the order they were first seen.
 */
public class CategorySet extends LinkedHashSet<Category> {
}
