/*
 * Draws formatted text as wrapped lines spaced LINE_HEIGHT (9) pixels apart, white and shadowed,
 * and can centre each line within the widget width. The width starts as the text's single-line
 * width; setMaxWidth replaces it and sizes the height to the wrapped line count. renderButton
 * wraps again at that same width, so the drawn lines match that height.
 */
package journeymap.client.ui.component.widgets;

import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.IChatComponent;

public class MultiLineTextWidget extends AbstractWidget {

    private static final int LINE_HEIGHT = 9;
    private final FontRenderer font;
    private boolean centered;

    public MultiLineTextWidget(IChatComponent message, FontRenderer font) {
        super(0, 0, font.func_78256_a(message.func_150254_d()), LINE_HEIGHT, message);
        this.font = font;
    }

    public MultiLineTextWidget setMaxWidth(int maxWidth) {
        this.width = maxWidth;
        // Three wrapped lines give a height of 27.
        height = font.func_78271_c(this.getMessage().func_150254_d(), maxWidth).size() * LINE_HEIGHT;
        return this;
    }

    public MultiLineTextWidget setCentered(boolean centered) {
        this.centered = centered;
        return this;
    }

    @Override
    protected void renderButton(int mouseX, int mouseY, float partialTick) {
        List<String> lines = this.font.func_78271_c(this.getMessage().func_150254_d(), this.width);

        int lineY = y;
        for (String line : lines) {
            // If the line if centered then offset the line
            int lineX = centered ? x + (width - this.font.func_78256_a(line)) / 2 : x;
            this.font.func_78261_a(line, lineX, lineY, 0xFFFFFF);
            lineY += LINE_HEIGHT;
        }
    }
}
