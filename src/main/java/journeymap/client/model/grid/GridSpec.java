package journeymap.client.model.grid;

import com.google.gson.annotations.Since;

import journeymap.common.helper.JMResourceLocation;

import net.minecraft.util.ResourceLocation;

/**
 * How the grid over a map looks: its style, colour (0xRRGGBB) and opacity (0..1).
 */
public class GridSpec {
    @Since(5.2)
    public Style style;
    @Since(5.2)
    public float alpha;
    /**
     * The field is private, yet Gson writes and reads it, since Gson uses the fields directly.
     */
    @Since(5.2)
    private int color;

    public GridSpec(Style style, int color, float alpha) {
        this.style = style;
        this.color = color;
        this.alpha = alpha;
    }

    public Integer getColor() {
        return color;
    }

    /**
     * A grid style: the texture tiled once per region at high zoom, and which lines are drawn at
     * lower zoom.
     */
    public enum Style {
        /**
         * Squares draws both kinds of line, Dots only chunk lines, Checkers only region lines.
         */
        Squares("grid-squares", true, true),
        Dots("grid-dots", true, false),
        Checkers("grid-checkers", false, true);

        private final String textureName;
        private final boolean chunkLines;
        private final boolean regionLines;

        Style(String textureName, boolean chunkLines, boolean regionLines) {
            this.textureName = textureName;
            this.chunkLines = chunkLines;
            this.regionLines = regionLines;
        }

        /** journeymap:textures/grid/&lt;name&gt;.png */
        public ResourceLocation getTextureLocation() {
            // Dots gives journeymap:textures/grid/grid-dots.png.
            return JMResourceLocation.fromNamespaceAndPath("journeymap", "textures/grid/" + textureName + ".png");
        }

        public boolean hasChunkLines() {
            return chunkLines;
        }

        public boolean hasRegionLines() {
            return regionLines;
        }
    }
}
