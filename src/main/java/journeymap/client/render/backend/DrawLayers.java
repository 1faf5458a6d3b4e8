package journeymap.client.render.backend;

/**
 * Factories for the kinds of draw pass the map, the minimap and the screens use.
 */
public interface DrawLayers {

    /**
     * Each factory gives a layer to pass to RenderContext.layer or WorldRenderContext.layer.
     */
    DrawLayer rectangle();

    /**
     * Without a location; the overload below repeats a named texture instead.
     */
    DrawLayer gridLines();

    /**
     * Grid drawn with the repeated texture at the given "namespace:path".
     */
    DrawLayer gridLines(String location);

    DrawLayer polygonStroke();

    DrawLayer polygonWithoutTexture();

    DrawLayer icon(int textureId);

    DrawLayer iconNoBlur(int textureId);

    DrawLayer iconUnmasked(int textureId);

    DrawLayer polygonWithTexture(int textureId);

    /**
     * The circle mask takes a texture; the rectangle mask takes none.
     */
    DrawLayer minimapCircleMask(int textureId);

    DrawLayer minimapRectangleMask();

    DrawLayer mapTile(int textureId, String filterStyle);

    DrawLayer lodTile(int textureId, String filterStyle);

    DrawLayer beaconBeam();
}
