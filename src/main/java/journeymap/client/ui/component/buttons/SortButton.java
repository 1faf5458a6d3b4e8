package journeymap.client.ui.component.buttons;

import net.minecraft.util.ChatComponentText;

/**
 * A column heading that sorts by its key. While it is the active sort its label shows the
 * direction: an up arrow for ascending (toggled), a down arrow for descending.
 */
public class SortButton extends Button {
    private static final String ASCENDING = " \u25B2";
    private static final String DESCENDING = " \u25BC";

    private final String label;
    private final String key;
    private boolean toggled;
    private boolean sorting = false;

    public SortButton(String label, String key, boolean ascending, OnPress onPress) {
        // The label starts with an arrow so the fitted width already has room for one. updateLabel
        // then sets the real text without resizing.
        super(label + ASCENDING, onPress);
        this.label = label;
        this.key = key;
        this.toggled = ascending;
        updateLabel();
    }

    /**
     * Flips the direction.
     */
    public void toggle() {
        // The direction flips even while not the active sort; the arrow shows once
        // setSorting(true) is called.
        this.toggled = !this.toggled;
        updateLabel();
    }

    /**
     * True for ascending.
     */
    public boolean getToggled() {
        return toggled;
    }

    public String getKey() {
        return key;
    }

    /**
     * Whether this button is the active sort.
     */
    public void setSorting(boolean sorting) {
        this.sorting = sorting;
        updateLabel();
    }

    private void updateLabel() {
        // setMessage does not refit the width; the constructor's fitted width allows for the
        // arrow.
        setMessage(new ChatComponentText(sorting ? label + (toggled ? ASCENDING : DESCENDING) : label));
    }
}
