// Stand-in for Minecraft 1.7.10: a one-line text field with vanilla editing: typed characters replace the selection,
// Backspace and Delete (with Control, whole words), Home/End and the arrows (with Shift, selecting), Control+A/C/V/X,
// focus by clicking, a maximum length (32 by default). Drawing records the visible text.
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

public class GuiTextField extends Gui {
    private final FontRenderer field_146211_a;
    public int field_146209_f;
    public int field_146210_g;
    private final int field_146218_h;
    private final int field_146219_i;
    private String text = "";
    private int maxStringLength = 32;
    private int cursorCounter;
    private boolean enableBackgroundDrawing = true;
    /**
     * Fixed true here; Minecraft lets it be set, and a field that cannot lose focus keeps it on a
     * click outside.
     */
    private final boolean canLoseFocus = true;
    private boolean isFocused;
    private boolean isEnabled = true;
    /** The first character shown. */
    private int lineScrollOffset;
    private int cursorPosition;
    /** The other end of the selection; equal to the cursor when nothing is selected. */
    private int selectionEnd;
    private final int enabledColor = 14737632;
    private final int disabledColor = 7368816;
    private boolean visible = true;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        this.field_146211_a = font;
        this.field_146209_f = x;
        this.field_146210_g = y;
        this.field_146218_h = width;
        this.field_146219_i = height;
    }

    /** Counts ticks for the cursor blink. */
    public void func_146178_a() {
        cursorCounter++;
    }

    /** Sets the text, cut to the maximum length, with the cursor at the end. */
    public void func_146180_a(String newText) {
        text = newText.length() > maxStringLength ? newText.substring(0, maxStringLength) : newText;
        func_146202_e();
    }

    public String func_146179_b() {
        return text;
    }

    public String func_146207_c() {
        int start = Math.min(cursorPosition, selectionEnd);
        int end = Math.max(cursorPosition, selectionEnd);
        return text.substring(start, end);
    }

    /** Replaces the selection with the text (allowed characters only, cut to fit the maximum length). */
    public void func_146191_b(String insert) {
        String filtered = filterAllowed(insert);
        int start = Math.min(cursorPosition, selectionEnd);
        int end = Math.max(cursorPosition, selectionEnd);
        int room = maxStringLength - text.length() + (end - start);
        String added = filtered.length() > room ? filtered.substring(0, Math.max(room, 0)) : filtered;
        text = text.substring(0, start) + added + text.substring(end);
        func_146190_e(start + added.length());
    }

    /** Deletes words from the cursor: negative counts go left; a selection is deleted instead. */
    public void func_146177_a(int count) {
        if (!text.isEmpty()) {
            if (selectionEnd != cursorPosition) {
                func_146191_b("");
            } else {
                func_146175_b(func_146187_c(count) - cursorPosition);
            }
        }
    }

    /** Deletes characters from the cursor: negative counts go left; a selection is deleted instead. */
    public void func_146175_b(int count) {
        if (!text.isEmpty()) {
            if (selectionEnd != cursorPosition) {
                func_146191_b("");
            } else {
                boolean back = count < 0;
                int start = back ? cursorPosition + count : cursorPosition;
                int end = back ? cursorPosition : cursorPosition + count;
                String result = "";
                if (start >= 0) {
                    result = text.substring(0, start);
                }
                if (end < text.length()) {
                    result = result + text.substring(end);
                }
                text = result;
                if (back) {
                    func_146182_d(count);
                }
            }
        }
    }

    /** The position after moving the given number of words from the cursor. */
    public int func_146187_c(int count) {
        return func_146183_a(count, cursorPosition);
    }

    /** The position after moving the given number of words from the position. */
    public int func_146183_a(int count, int position) {
        int pos = position;
        boolean back = count < 0;
        for (int i = 0; i < Math.abs(count); i++) {
            if (back) {
                while (pos > 0 && text.charAt(pos - 1) == ' ') {
                    pos--;
                }
                while (pos > 0 && text.charAt(pos - 1) != ' ') {
                    pos--;
                }
            } else {
                int length = text.length();
                pos = text.indexOf(' ', pos);
                if (pos == -1) {
                    pos = length;
                } else {
                    while (pos < length && text.charAt(pos) == ' ') {
                        pos++;
                    }
                }
            }
        }
        return pos;
    }

    /** Moves the cursor by the count from the selection's other end (clearing the selection). */
    public void func_146182_d(int count) {
        func_146190_e(selectionEnd + count);
    }

    /** Moves the cursor (clearing the selection). */
    public void func_146190_e(int position) {
        cursorPosition = Math.max(0, Math.min(position, text.length()));
        func_146199_i(cursorPosition);
    }

    public void func_146196_d() {
        func_146190_e(0);
    }

    public void func_146202_e() {
        func_146190_e(text.length());
    }

    /** A typed key while focused; true when the field used it. */
    public boolean func_146201_a(char typedChar, int keyCode) {
        if (!isFocused) {
            return false;
        }
        switch (typedChar) {
            case 1 -> {
                func_146202_e();
                func_146199_i(0);
                return true;
            }
            case 3 -> {
                GuiScreen.func_146275_d(func_146207_c());
                return true;
            }
            case 22 -> {
                if (isEnabled) {
                    func_146191_b(GuiScreen.func_146277_j());
                }
                return true;
            }
            case 24 -> {
                GuiScreen.func_146275_d(func_146207_c());
                if (isEnabled) {
                    func_146191_b("");
                }
                return true;
            }
            default -> {
            }
        }
        boolean shift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
        boolean ctrl = GuiScreen.func_146271_m();
        switch (keyCode) {
            case Keyboard.KEY_BACK -> {
                if (isEnabled) {
                    if (ctrl) {
                        func_146177_a(-1);
                    } else {
                        func_146175_b(-1);
                    }
                }
                return true;
            }
            case Keyboard.KEY_HOME -> {
                if (shift) {
                    func_146199_i(0);
                } else {
                    func_146196_d();
                }
                return true;
            }
            case Keyboard.KEY_LEFT -> {
                if (shift) {
                    func_146199_i(ctrl ? func_146183_a(-1, selectionEnd) : selectionEnd - 1);
                } else if (ctrl) {
                    func_146190_e(func_146187_c(-1));
                } else {
                    func_146182_d(-1);
                }
                return true;
            }
            case Keyboard.KEY_RIGHT -> {
                if (shift) {
                    func_146199_i(ctrl ? func_146183_a(1, selectionEnd) : selectionEnd + 1);
                } else if (ctrl) {
                    func_146190_e(func_146187_c(1));
                } else {
                    func_146182_d(1);
                }
                return true;
            }
            case Keyboard.KEY_END -> {
                if (shift) {
                    func_146199_i(text.length());
                } else {
                    func_146202_e();
                }
                return true;
            }
            case Keyboard.KEY_DELETE -> {
                if (isEnabled) {
                    if (ctrl) {
                        func_146177_a(1);
                    } else {
                        func_146175_b(1);
                    }
                }
                return true;
            }
            default -> {
                if (isAllowed(typedChar)) {
                    if (isEnabled) {
                        func_146191_b(Character.toString(typedChar));
                    }
                    return true;
                }
                return false;
            }
        }
    }

    /** A click: focuses the field when inside it (unfocuses when outside), and a left click inside moves the cursor there. */
    public void func_146192_a(int mouseX, int mouseY, int mouseButton) {
        boolean inside = mouseX >= field_146209_f && mouseX < field_146209_f + field_146218_h
                && mouseY >= field_146210_g && mouseY < field_146210_g + field_146219_i;
        if (canLoseFocus) {
            func_146195_b(inside);
        }
        if (isFocused && inside && mouseButton == 0) {
            int offset = mouseX - field_146209_f;
            if (enableBackgroundDrawing) {
                offset -= 4;
            }
            String shown = field_146211_a.func_78269_a(text.substring(lineScrollOffset), func_146200_o());
            func_146190_e(field_146211_a.func_78269_a(shown, offset).length() + lineScrollOffset);
        }
    }

    /** Draws the field when visible: the visible part of the text is recorded. */
    public void func_146194_f() {
        if (!visible) {
            return;
        }
        int color = isEnabled ? enabledColor : disabledColor;
        int x = enableBackgroundDrawing ? field_146209_f + 4 : field_146209_f;
        int y = enableBackgroundDrawing ? field_146210_g + (field_146219_i - 8) / 2 : field_146210_g;
        String shown = field_146211_a.func_78269_a(text.substring(lineScrollOffset), func_146200_o());
        // Unlike Minecraft, no border, blinking cursor or selection highlight is drawn.
        if (!shown.isEmpty()) {
            field_146211_a.func_78261_a(shown, x, y, color);
        }
    }

    /** Sets the maximum length, cutting the text when longer. */
    public void func_146203_f(int length) {
        maxStringLength = length;
        if (text.length() > length) {
            text = text.substring(0, length);
        }
    }

    public void func_146195_b(boolean focused) {
        if (focused && !isFocused) {
            cursorCounter = 0;
        }
        isFocused = focused;
    }

    public boolean func_146206_l() {
        return isFocused;
    }

    public void func_146184_c(boolean enabled) {
        isEnabled = enabled;
    }

    /** The width for text: the field's width less the border's 8 px when the background is drawn. */
    public int func_146200_o() {
        return enableBackgroundDrawing ? field_146218_h - 8 : field_146218_h;
    }

    /** Moves the selection's other end, and scrolls so that it stays in view. */
    public void func_146199_i(int position) {
        int length = text.length();
        selectionEnd = Math.max(0, Math.min(position, length));
        if (lineScrollOffset > length) {
            lineScrollOffset = length;
        }
        int width = func_146200_o();
        String shown = field_146211_a.func_78269_a(text.substring(lineScrollOffset), width);
        int shownEnd = shown.length() + lineScrollOffset;
        if (selectionEnd == lineScrollOffset) {
            lineScrollOffset -= field_146211_a.func_78262_a(text, width, true).length();
        }
        if (selectionEnd > shownEnd) {
            lineScrollOffset += selectionEnd - shownEnd;
        } else if (selectionEnd <= lineScrollOffset) {
            lineScrollOffset -= lineScrollOffset - selectionEnd;
        }
        lineScrollOffset = Math.max(0, Math.min(lineScrollOffset, length));
    }

    /** Whether the border and background are drawn; without them the text uses the whole width. */
    public void func_146185_a(boolean enableBackgroundDrawing) {
        this.enableBackgroundDrawing = enableBackgroundDrawing;
    }

    public void func_146189_e(boolean visible) {
        this.visible = visible;
    }

    /** Chat's allowed characters: not the section sign, not a control character, not DEL. */
    private static boolean isAllowed(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private static String filterAllowed(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (isAllowed(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
