package journeymap.client.ui.waypointmanager;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import journeymap.client.ui.component.dropdown.DropDownButton;
import journeymap.client.ui.component.dropdown.DropDownItem;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeDescriptor;

import net.minecraft.util.ChatComponentText;

/**
 * Drop-down for choosing a waypoint scope.
 * Shows the active scope name as the button label; selecting an item immediately
 * passes the chosen scope to the callback.
 */
public class ScopeSelectorDropDown extends DropDownButton {

    /**
     * @param scopes          available scopes in preference order
     * @param activeScope     scope to treat as currently selected
     * @param onScopeSelected callback invoked when the user picks a scope
     */
    public ScopeSelectorDropDown(
            List<WaypointScopeDescriptor> scopes,
            WaypointScope activeScope,
            Consumer<WaypointScope> onScopeSelected) {
        // The label must be computed before items exist because the superclass needs it. It falls
        // back to the first scope's name, or "" when the list is empty.
        super(initialLabel(scopes, activeScope), b -> {
            // Only items whose id is a WaypointScope fire the callback. Any other click is
            // ignored.
            if (b instanceof DropDownItem && ((DropDownItem) b).getId() instanceof WaypointScope) {
                WaypointScope scope = (WaypointScope) ((DropDownItem) b).getId();
                onScopeSelected.accept(scope);
            }
        });
        // Solid background behind the drop-down list
        setRenderSolidBackground(true);
        // Use plain (non-styled) appearance
        setDefaultStyle(false);
        setDrawBackground(false);
        // Keep the button width as set rather than scaling it to the text.
        scaleButtonWidth = false;
        buttonBuffer = 4;

        // Build items; mark the active scope as selected (also sets button label)
        List<DropDownItem> items = scopes.stream()
                .map(desc -> new DropDownItem(this, desc.scope(), desc.displayName()))
                .collect(Collectors.toList());
        // Items are set before the active one is marked. If activeScope matches no item, the
        // selection and label set so far stay as they are.
        this.setItems(items);
        items.stream()
                .filter(item -> item.getId() instanceof WaypointScope
                        && ((WaypointScope) item.getId()).equals(activeScope))
                .findFirst()
                .ifPresent(item -> {
                    this.selected = item;
                    this.setMessage(new ChatComponentText(item.getLabel()));
                });
    }

    /**
     * Returns true if the dropdown has more than one scope to choose from.
     */
    public boolean hasMultipleScopes() {
        // Guards against items not yet being set.
        return items != null && items.size() > 1;
    }

    /**
     * Stretch the dropdown button (and its scrollable pane) to the given width.
     */
    public void updateWidth(int width) {
        ScopeSelectorDropDown.this.setWidth(width);
        // The pane width is stored as well. A pane that is already open is resized directly.
        this.paneWidth = width;
        if (paneScreen != null) paneScreen.setPaneWidth(width);
    }

    /**
     * Display name of activeScope, otherwise the first scope's name, otherwise "".
     */
    private static String initialLabel(List<WaypointScopeDescriptor> scopes, WaypointScope activeScope) {
        return scopes.stream()
                .filter(d -> d.scope().equals(activeScope))
                .map(WaypointScopeDescriptor::displayName)
                .findFirst()
                .orElse(scopes.isEmpty() ? "" : scopes.get(0).displayName());
    }
}
