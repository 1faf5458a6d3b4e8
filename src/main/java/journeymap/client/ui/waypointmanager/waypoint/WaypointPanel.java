package journeymap.client.ui.waypointmanager.waypoint;

import java.util.List;
import java.util.stream.Collectors;

import journeymap.client.ui.component.ScrollListLayoutPane;
import journeymap.client.ui.component.buttons.Button;

import net.minecraft.client.Minecraft;

/**
 * The scrolling list of waypoint rows in the manager. It presses the buttons of the row under a
 * left click itself, and it carries the drag of rows onto a group: while a row is dragged, a ghost
 * of it follows the mouse until the button is released.
 */
public class WaypointPanel<T extends WaypointSlot> extends ScrollListLayoutPane<T> {

    public WaypointPanel(Minecraft mc, int x, int y, int width, int height, int slotHeight) {
        super(mc, x, y, width, height, slotHeight);
    }

    /**
     * The rows being dragged, or null when none is. Dragging a checked row takes every checked row
     * along; dragging an unchecked row takes only that row.
     */
    public List<T> getDraggingSlots() {
        // Only root slots are considered.
        List<T> dragging = this.getRootSlots().stream().filter(WaypointSlot::isDragging).collect(Collectors.toList());
        if (dragging.isEmpty()) {
            return null;
        }
        if (dragging.stream().anyMatch(WaypointSlot::isSelected)) {
            // The rows come in list order, not check order, and the grabbed row can sit anywhere
            // among them.
            return this.getRootSlots().stream().filter(s -> s.isDragging() || s.isSelected()).collect(Collectors.toList());
        }
        return dragging;
    }

    /**
     * A left click inside the list presses the buttons of the row under the mouse (its checkbox,
     * its action buttons) before the row itself handles the click.
     */
    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        // A click outside the list returns false without pressing anything, leaving it to other
        // widgets.
        if (!this.isMouseOver(mouseX, mouseY)) {
            return false;
        }
        T entry = this.getEntryAtPosition(mouseX, mouseY);
        // Only the left button presses row buttons; other buttons go straight to the base
        // handling.
        if (entry != null && mouseButton == 0) {
            Minecraft mc = Minecraft.func_71410_x();
            entry.getLayout().visitWidgets(widget -> {
                if (widget instanceof Button && ((Button) widget).func_146116_c(mc, mouseX, mouseY)) {
                    ((Button) widget).onPress();
                }
            });
        }
        // The base handling still runs after the buttons are pressed.
        return super.mouseClicked(mouseX, mouseY, mouseButton);
    }

    /**
     * Ends every drag. The manager reads the dragged rows before it calls this.
     */
    @Override
    public boolean mouseReleased(int mouseX, int mouseY, int mouseButton) {
        // Every row is reset, not only the rows that were dragged.
        this.getRootSlots().forEach(slot -> slot.setDragging(false));
        return super.mouseReleased(mouseX, mouseY, mouseButton);
    }

    /**
     * Draws the list, then the ghosts of the dragged rows under the mouse, one row apart, each
     * kept at the offset where its drag was grabbed.
     */
    @Override
    public void func_148128_a(int mouseX, int mouseY, float partialTick) {
        super.func_148128_a(mouseX, mouseY, partialTick);
        List<T> dragging = this.getDraggingSlots();
        if (dragging == null) {
            return;
        }
        // A non-null list always holds a dragging row, so the fallback to the first row is not
        // reached here.
        T grabbed = dragging.stream().filter(WaypointSlot::isDragging).findFirst().orElse(dragging.get(0));
        // The grab offset is kept: grabbed at dragX 130 on a row whose x is 100, the ghost starts
        // 30 pixels left of the mouse.
        int ghostX = mouseX - (int) (grabbed.dragX - grabbed.x);
        int ghostY = mouseY - (int) (grabbed.dragY - grabbed.y);
        for (int i = 0; i < dragging.size(); i++) {
            // The ghosts are stacked one slot height apart, in list order.
            dragging.get(i).renderGhost(ghostX, ghostY + i * this.field_148149_f, partialTick);
        }
    }
}
