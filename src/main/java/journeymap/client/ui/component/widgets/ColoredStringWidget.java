/*
 * Passes each of its four constructor forms unchanged to StringWidget and adds no fields or
 * overrides, so text color is set through the inherited setColor, whose value renderButton uses
 * for both the shadowed and the plain draw.
 */
package journeymap.client.ui.component.widgets;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.IChatComponent;

/**
 * Similar to {@link StringWidget} but allows the option of customizing the color of the contained text.
 */
public class ColoredStringWidget extends StringWidget {

    public ColoredStringWidget(IChatComponent message, FontRenderer font) {
        super(message, font);
    }

    public ColoredStringWidget(IChatComponent message, int width, FontRenderer font) {
        super(message, width, font);
    }

    public ColoredStringWidget(int width, int height, IChatComponent message, FontRenderer fontRenderer) {
        super(width, height, message, fontRenderer);
    }

    public ColoredStringWidget(int x, int y, int width, int height, IChatComponent message, FontRenderer fontRenderer) {
        super(x, y, width, height, message, fontRenderer);
    }


}
