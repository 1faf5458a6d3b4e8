package journeymap.client.ui.waypointmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointScopeDescriptor;

/**
 * A row of equal-width buttons, one per scope. It is shown only when there is more than one scope
 * to choose from.
 */
public class ScopeSelectorPanel {

    private static final int BUTTON_HEIGHT = 16;
    private final List<WaypointScopeDescriptor> scopes;
    private final Consumer<WaypointScope> onScopeSelected;
    private WaypointScope currentScope;
    private final List<Button> buttons = new ArrayList<>();

    public ScopeSelectorPanel(List<WaypointScopeDescriptor> scopes, WaypointScope currentScope, Consumer<WaypointScope> onScopeSelected) {
        this.scopes = scopes;
        this.currentScope = currentScope;
        this.onScopeSelected = onScopeSelected;
    }

    public boolean isVisible() {
        return scopes.size() > 1;
    }

    /**
     * Returns the fixed height this panel occupies (0 when not visible).
     */
    public int getHeight() {
        // 16 px button plus a 4 px margin, so 20 px when visible.
        return isVisible() ? (BUTTON_HEIGHT + 4) : 0;
    }

    /**
     * Create scope selector buttons.
     *
     * @param x          left edge x
     * @param y          top edge y
     * @param totalWidth total available width
     */
    public void build(int x, int y, int totalWidth) {
        buttons.clear();
        if (!isVisible()) return;

        // Integer division: 100 px over 3 scopes gives 33 px each and leaves 1 px unused on the
        // right.
        int buttonWidth = totalWidth / scopes.size();
        int bx = x;
        for (WaypointScopeDescriptor desc : scopes) {
            WaypointScope scope = desc.scope();
            String label = desc.displayName();
            Button btn = new Button(buttonWidth, BUTTON_HEIGHT, label, b -> selectScope(scope));
            btn.setPosition(bx, y);
            // The current scope's button is disabled, so re-selecting it never fires the callback.
            btn.setEnabled(!scope.equals(currentScope)); // disable current selection
            buttons.add(btn);
            bx += buttonWidth;
        }
    }

    /**
     * Reposition buttons.
     *
     * @param x          new left edge
     * @param y          new top edge
     * @param totalWidth total available width
     */
    public void reposition(int x, int y, int totalWidth) {
        // Only moves and resizes buttons already created. build must run first.
        if (!isVisible() || buttons.isEmpty()) return;

        int buttonWidth = totalWidth / scopes.size();
        int bx = x;
        for (Button btn : buttons) {
            btn.setWidth(buttonWidth);
            btn.setPosition(bx, y);
            bx += buttonWidth;
        }
    }

    private void selectScope(WaypointScope scope) {
        currentScope = scope;
        // Enable/disable buttons: current selection is disabled
        for (int i = 0; i < scopes.size(); i++) {
            // Buttons are matched to scopes by index. This relies on build having created exactly
            // one button per scope, in the same order.
            buttons.get(i).setEnabled(!scopes.get(i).scope().equals(currentScope));
        }
        // Button states are updated before the callback runs, so the callback sees them already
        // current.
        onScopeSelected.accept(scope);
    }

    public void visitWidgets(Consumer<LayoutElement> consumer) {
        buttons.forEach(consumer);
    }

    public WaypointScope getCurrentScope() {
        return currentScope;
    }
}
