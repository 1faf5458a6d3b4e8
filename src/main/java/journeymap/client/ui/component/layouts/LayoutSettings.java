package journeymap.client.ui.component.layouts;

/**
 * How a child sits in the space its layout gives it. Alignments go from 0 (left, top) to 1
 * (right, bottom); the defaults are left and top.
 */
public class LayoutSettings {
    /**
     * 0 puts the child at the start of its free space and 1 at the end. Values between share the
     * space proportionally. Nothing clamps them to 0..1.
     */
    float xAlignment = 0.0F;
    float yAlignment = 0.0F;

    public static LayoutSettings defaults() {
        return new LayoutSettings();
    }

    /**
     * A separate settings object with the same alignments.
     */
    public LayoutSettings copy() {
        LayoutSettings copy = new LayoutSettings();
        copy.xAlignment = this.xAlignment;
        copy.yAlignment = this.yAlignment;
        return copy;
    }

    /**
     * These setters change this object and return it. A settings object shared by several children
     * changes for all of them.
     */
    public LayoutSettings alignHorizontallyLeft() {
        this.xAlignment = 0.0F;
        return this;
    }

    public LayoutSettings alignHorizontallyRight() {
        this.xAlignment = 1.0F;
        return this;
    }

    public LayoutSettings alignVerticallyTop() {
        this.yAlignment = 0.0F;
        return this;
    }

    public LayoutSettings alignVerticallyBottom() {
        this.yAlignment = 1.0F;
        return this;
    }

    public LayoutSettings alignHorizontallyCenter() {
        this.xAlignment = 0.5F;
        return this;
    }

    public LayoutSettings alignVerticallyMiddle() {
        this.yAlignment = 0.5F;
        return this;
    }
}
