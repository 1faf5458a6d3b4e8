// Stand-in for Minecraft 1.7.10: the font. Nothing renders: a character is 6 px wide and 9 high, a formatting code
// ("\u00a7" and a char) takes no room, and each string drawn is recorded (without its formatting codes) for the host.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontRenderer {
    private static final int CHAR_WIDTH = 6;

    public int field_78288_b = 9;
    private final List<Drawn> drawn = new ArrayList<>();

    /** A string drawn in the current frame, at its position, in its colour. */
    public record Drawn(String text, int x, int y, int color) {
    }

    /** The strings drawn since the host's last clearDrawn. */
    public synchronized List<Drawn> drawnStrings() {
        return new ArrayList<>(drawn);
    }

    /** The host clears the record at the start of a frame. */
    public synchronized void clearDrawn() {
        drawn.clear();
    }

    /**
     * Bold text is no wider here, while Minecraft adds a pixel for each bold character.
     */
    public int func_78256_a(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                width += CHAR_WIDTH;
            }
        }
        return width;
    }

    public int func_78276_b(String text, int x, int y, int color) {
        return func_85187_a(text, x, y, color, false);
    }

    public int func_78261_a(String text, int x, int y, int color) {
        return func_85187_a(text, x, y, color, true);
    }

    /** Records the string; returns the x where the next string would start (one more with a shadow). */
    public int func_85187_a(String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        synchronized (this) {
            drawn.add(new Drawn(stripCodes(text), x, y, color));
        }
        return x + func_78256_a(text) + (shadow ? 1 : 0);
    }

    /** The longest start of the text that fits the width. */
    public String func_78269_a(String text, int width) {
        return func_78262_a(text, width, false);
    }

    /** The longest start (or, reversed, end) of the text that fits the width. */
    public String func_78262_a(String text, int width, boolean reverse) {
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int start = reverse ? text.length() - 1 : 0;
        int step = reverse ? -1 : 1;
        boolean code = false;
        for (int i = start; i >= 0 && i < text.length() && used < width; i += step) {
            char c = text.charAt(i);
            if (code) {
                code = false;
            } else if (c == '\u00a7') {
                code = true;
            } else {
                used += CHAR_WIDTH;
            }
            if (used > width) {
                break;
            }
            if (reverse) {
                sb.insert(0, c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The text wrapped to the width: broken at spaces (or mid-word when a word is too long) and at newlines; a line keeps the formatting codes in effect. */
    public List<String> func_78271_c(String text, int width) {
        return Arrays.asList(wrap(text, width).split("\n"));
    }

    private String wrap(String text, int width) {
        int end = sizeToWidth(text, width);
        if (text.length() <= end) {
            return text;
        }
        String line = text.substring(0, end);
        char c = text.charAt(end);
        boolean skip = c == ' ' || c == '\n';
        String rest = formatCodes(line) + text.substring(end + (skip ? 1 : 0));
        return line + "\n" + wrap(rest, width);
    }

    /** How many characters fit the width, ending at the last space that fits when there is one. */
    private int sizeToWidth(String text, int width) {
        int length = text.length();
        int used = 0;
        int i = 0;
        int lastSpace = -1;
        for (; i < length; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                i--;
            } else if (c == '\u00a7') {
                if (i < length - 1) {
                    i++;
                }
            } else {
                if (c == ' ') {
                    lastSpace = i;
                }
                used += CHAR_WIDTH;
            }
            if (c == '\n') {
                i++;
                lastSpace = i;
                break;
            }
            if (used > width) {
                break;
            }
        }
        return i != length && lastSpace != -1 && lastSpace < i ? lastSpace : i;
    }

    /** The formatting codes in effect at the end of the text: the last colour (a colour or reset clears the styles) and the styles after it. */
    private static String formatCodes(String text) {
        String codes = "";
        for (int i = text.indexOf('\u00a7'); i >= 0 && i + 1 < text.length(); i = text.indexOf('\u00a7', i + 1)) {
            char c = Character.toLowerCase(text.charAt(i + 1));
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || c == 'r') {
                codes = "\u00a7" + c;
            } else if (c >= 'k' && c <= 'o') {
                codes += "\u00a7" + c;
            }
        }
        return codes;
    }

    private static String stripCodes(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    /** Whether text runs right to left; never here. */
    public boolean func_78260_a() {
        return false;
    }
}
