package journeymap.client.ui.component.dropdown;

import journeymap.client.render.draw.DrawUtil;
import journeymap.client.ui.component.buttons.Button;

import net.minecraft.client.gui.FontRenderer;

/**
 * One entry of a drop-down pane: a label (shown in the pane), an id, and an optional action.
 * Clicking it in the pane reports it to its parent through setSelected; press() runs its action.
 */
public class DropDownItem extends Button {
    private final SelectableParent parent;
    private final Object id;
    private final String label;
    private final boolean iconItem;

    public DropDownItem(SelectableParent parent, Object id, String label) {
        this(parent, id, false, label, b -> {
        });
    }

    /**
     * The tooltip is shown while the item is hovered, for example a full label that was clipped.
     */
    public DropDownItem(SelectableParent parent, Object id, String label, String tooltip) {
        this(parent, id, label);
        // A null or empty tooltip leaves the item with none.
        if (tooltip != null && !tooltip.isEmpty()) {
            setTooltip(tooltip);
        }
    }

    public DropDownItem(SelectableParent parent, Object id, String label, OnPress onPress, String... tooltip) {
        this(parent, id, false, label, onPress);
        // No tooltip arguments give an empty tooltip.
        setTooltip(tooltip);
    }

    /**
     * An icon item draws an image instead of its label; its subclass sets its size. Other items
     * fit their width to the label, which starts at their left.
     */
    public DropDownItem(SelectableParent parent, Object id, boolean iconItem, String label, OnPress onPress) {
        super(label, onPress);
        this.parent = parent;
        this.id = id;
        // Kept apart from the shown text, so getLabel is unaffected by setMessage.
        this.label = label;
        this.iconItem = iconItem;
        // The mod's style (white label on hover), no background, and a left-aligned label.
        setDefaultStyle(false);
        setDrawBackground(false);
        setHorizontalAlignment(DrawUtil.HAlign.Left);
    }

    /**
     * A click in the pane: the parent is told the item was chosen.
     */
    @Override
    public void onPress() {
        // The action does not run here; the parent decides, and DropDownButton runs it through
        // press().
        parent.setSelected(this);
    }

    /**
     * Runs the item's action.
     */
    public void press() {
        // Button.onPress, which hands this item to its OnPress.
        super.onPress();
    }

    public Object getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * An icon item shows no label.
     */
    @Override
    public void renderString(FontRenderer font, int color) {
        if (!iconItem) {
            super.renderString(font, color);
        }
    }
}
