package journeymap.client.ui.component.widgets;

import journeymap.client.ui.component.layouts.LayoutElement;

import net.minecraft.util.IChatComponent;

/**
 * Base for the mod's non-button widgets: bounds, a message, and the active and visible flags.
 * Hover is worked out on each render from the mouse position.
 */
public abstract class AbstractWidget implements LayoutElement {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean active = true;
    protected boolean visible = true;
    private IChatComponent message;
    private boolean hovered;

    public AbstractWidget(int x, int y, int width, int height, IChatComponent message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /**
     * Draws nothing while invisible. The bounds include the left and top edges but not the right
     * and bottom ones.
     */
    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        if (this.visible) {
            // hovered is only updated while visible, so an invisible widget keeps the value from
            // its last drawn frame.
            this.hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
            renderButton(mouseX, mouseY, partialTick);
        }
    }

    /**
     * Called only while visible, after hovered has been set for this frame.
     */
    protected abstract void renderButton(int mouseX, int mouseY, float partialTick);

    public IChatComponent getMessage() {
        return message;
    }

    public void setMessage(IChatComponent message) {
        this.message = message;
    }

    public boolean isHovered() {
        return hovered;
    }

    /**
     * Whether the point is on the widget while it is visible; the right and bottom edges are
     * outside.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        // Unlike isHovered, this is worked out from the given point at the time of the call, not
        // from the last render.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sets both coordinates at once, the same as setPosX followed by setPosY.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setPosX(int x) {
        this.x = x;
    }

    @Override
    public void setPosY(int y) {
        this.y = y;
    }

    @Override
    public int jmGetWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
