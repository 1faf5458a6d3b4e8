package journeymap.client.ui.component.dropdown;

/**
 * What a {@link DropDownItem} reports to when it is chosen.
 */
public interface SelectableParent {

    /**
     * In DropDownButton this also runs the item's action and the button's OnPress.
     */
    void setSelected(DropDownItem item);
}
