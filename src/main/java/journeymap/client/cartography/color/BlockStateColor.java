package journeymap.client.cartography.color;

import com.google.gson.annotations.Since;

/**
 * The colour a palette gives one state (metadata) of a block.
 */
public class BlockStateColor {
    /** "#rrggbb". */
    @Since(6.0)
    public String color;

    /**
     * Kept as given; hexToInt reads it when the colour is used.
     */
    public BlockStateColor(String color) {
        this.color = color;
    }
}
