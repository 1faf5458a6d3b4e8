/*
 * Draws a chat message wrapped to the widget's width, one line every 9 pixels, either left-aligned
 * or centered. setMaxWidth sets the width and derives the height from the wrapped line count, and
 * each render wraps the text again using the current width.
 */
package journeymap.client.ui.waypointmanager;

import java.util.List;

import journeymap.client.ui.component.widgets.AbstractWidget;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.IChatComponent;

/**
 * Multi-line text widget that wraps text to fit a specified width.
 */
public class WrappedTextWidget extends AbstractWidget
{
    private final FontRenderer font;
    private boolean centered;
    private static final int LINE_HEIGHT = 9;

    public WrappedTextWidget(IChatComponent message, FontRenderer font)
    {
        // Until setMaxWidth is called, the widget is one line high and as wide as the unwrapped
        // text.
        super(0, 0, font.func_78256_a(message.func_150254_d()), LINE_HEIGHT, message);
        this.font = font;
    }

    /**
     * Set the maximum width for text wrapping.
     */
    public WrappedTextWidget setMaxWidth(int maxWidth)
    {
        this.width = maxWidth;
        // For example, text that wraps to 3 lines gets a height of 27; text that yields no lines
        // still keeps a height of 9.
        this.height = Math.max(LINE_HEIGHT,
                font.func_78271_c(getMessage().func_150254_d(), maxWidth).size() * LINE_HEIGHT);
        return this;
    }

    /**
     * Set whether the text should be centered.
     */
    public WrappedTextWidget setCentered(boolean centered)
    {
        this.centered = centered;
        return this;
    }

    @Override
    protected void renderButton(int mouseX, int mouseY, float partialTicks)
    {
        List<String> lines = font.func_78271_c(getMessage().func_150254_d(), width);
        int lineY = y;

        for (String line : lines)
        {
            int lineWidth = font.func_78256_a(line);
            // For example, a 150-pixel line in a 200-wide widget starts at x + 25; a line wider
            // than the widget gets a negative offset.
            int lineX = centered ? (x + (width - lineWidth) / 2) : x;

            font.func_78261_a(line, lineX, lineY, 0xFFFFFF);
            lineY += LINE_HEIGHT;
        }
    }
}
