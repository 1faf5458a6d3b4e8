package journeymap.client.ui.component;

import java.util.Objects;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.layouts.LayoutElement;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiTextField;

/**
 * A text field that can sit in a layout. It can accept only an integer (digits, and a leading
 * minus when negatives are allowed), require a minimum length, show an error frame, and run a
 * callback after each key that changes its text (setting the text in code does not run it).
 */
public class TextBox extends GuiTextField implements LayoutElement {
    protected final FontRenderer fontRenderer;
    /**
     * Width and height are fixed at construction. The setPos methods move the box without resizing
     * it.
     */
    protected final int width;
    protected final int height;
    protected final boolean numericOnly;
    protected final boolean allowNegative;
    private final Runnable onChange;
    protected Integer minLength;
    private boolean errorState = false;

    public TextBox(Object text, FontRenderer fontRenderer, int width, int height) {
        this(text, fontRenderer, width, height, false, false);
    }

    public TextBox(Object text, FontRenderer fontRenderer, int width, int height, boolean isNumeric, boolean negative) {
        this(text, fontRenderer, width, height, isNumeric, negative, null);
    }

    /**
     * A null text starts the box empty.
     */
    public TextBox(Object text, FontRenderer fontRenderer, int width, int height, boolean isNumeric, boolean negative, Runnable onChange) {
        super(fontRenderer, 0, 0, width, height);
        this.fontRenderer = fontRenderer;
        this.width = width;
        this.height = height;
        this.numericOnly = isNumeric;
        this.allowNegative = negative;
        this.onChange = onChange;
        // A null text becomes an empty string; any other object shows its toString.
        func_146180_a(Objects.toString(text, ""));
    }

    /**
     * In a numeric box only digits, and a minus at the start when negatives are allowed, are
     * typed; other printable characters are swallowed. Returns whether the box used the key.
     */
    @Override
    public boolean func_146201_a(char typedChar, int keyCode) {
        // When func_146206_l is false, the key is left for others.
        if (!func_146206_l()) {
            return false;
        }
        // Characters below a space, such as backspace or control shortcuts, pass through to the
        // field. A minus passes only while the text has none.
        if (numericOnly && typedChar >= ' ' && !Character.isDigit(typedChar)
                && !(allowNegative && typedChar == '-' && func_146179_b().indexOf('-') < 0)) {
            // Returning true swallows the character, so no other handler gets it.
            return true;
        }
        // The old text is kept both to undo a misplaced minus and to tell whether the key changed
        // anything.
        final String before = func_146179_b();
        final boolean used = super.func_146201_a(typedChar, keyCode);
        // The whole change is undone, not just the minus.
        if (numericOnly && func_146179_b().lastIndexOf('-') > 0) {
            // A minus pasted or typed after the start is taken back out.
            func_146180_a(before);
        }
        // This runs after any undo, so the callback sees the final text and does not run when the
        // key was undone.
        if (onChange != null && !before.equals(func_146179_b())) {
            onChange.run();
        }
        // The result is the field's answer, even when the change was undone.
        return used;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    /**
     * Whether the text is at least the minimum length (always, when none is set).
     */
    public boolean hasMinLength() {
        // For example, a minimum of 3 rejects "ab". A minimum of 0 accepts an empty text.
        return minLength == null || func_146179_b().length() >= minLength;
    }

    public void setErrorState(boolean errorState) {
        this.errorState = errorState;
    }

    /**
     * Selects the whole text, the cursor at its end.
     */
    public void selectAll() {
        func_146202_e();
        func_146199_i(0);
    }

    public int getRightX() {
        // The right edge is exclusive: the box covers getX() up to getRightX() - 1.
        return getX() + width;
    }

    public int getBottomY() {
        return getY() + height;
    }

    @Override
    public int getX() {
        return this.field_146209_f;
    }

    @Override
    public int getY() {
        return this.field_146210_g;
    }

    @Override
    public void setPosX(int x) {
        this.field_146209_f = x;
    }

    @Override
    public void setPosY(int y) {
        this.field_146210_g = y;
    }

    @Override
    public int jmGetWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Draws the field; a red frame shows the error state, or a text shorter than its minimum.
     */
    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        // The frame is drawn after the field, so it stays on top.
        func_146194_f();
        // A too-short text shows the frame even when errorState is false.
        if (errorState || !hasMinLength()) {
            final RenderContext ctx = RenderBackends.get().context(null);
            // The frame sits one pixel outside the field. The top and bottom lines are width + 2
            // long so they cover the corners; the side lines cover only the height.
            DrawUtil.drawRectangle(ctx, getX() - 1, getY() - 1, width + 2, 1, 0xFF0000, 1F);
            DrawUtil.drawRectangle(ctx, getX() - 1, getY() + height, width + 2, 1, 0xFF0000, 1F);
            DrawUtil.drawRectangle(ctx, getX() - 1, getY(), 1, height, 0xFF0000, 1F);
            DrawUtil.drawRectangle(ctx, getX() + width, getY(), 1, height, 0xFF0000, 1F);
        }
    }
}
