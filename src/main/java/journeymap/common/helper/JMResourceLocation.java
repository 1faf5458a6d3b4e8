package journeymap.common.helper;

import net.minecraft.util.ResourceLocation;

/**
 * Builds resource locations the way the packet ids and textures name them.
 */
public final class JMResourceLocation {
    private JMResourceLocation() {
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** The path in the "minecraft" namespace. */
    public static ResourceLocation withDefaultNamespace(String path) {
        // Gives the same result as parse(path) for a path with no colon.
        return new ResourceLocation("minecraft", path);
    }

    /** "namespace:path"; without a namespace, "minecraft". */
    public static ResourceLocation parse(String location) {
        return new ResourceLocation(location);
    }
}
