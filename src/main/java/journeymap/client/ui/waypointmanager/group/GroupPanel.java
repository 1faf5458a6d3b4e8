/*
 * Displays waypoint groups as a scrolling list of slots and tracks which slot is selected. Clicks
 * inside the panel first press any button widget under the cursor in any slot, then go to the
 * normal list handling. Selection is by group GUID, and setSelected(String) falls back to the
 * first slot when no GUID matches.
 */
package journeymap.client.ui.waypointmanager.group;

import java.util.Optional;
import java.util.function.Consumer;

import journeymap.client.ui.component.ScrollListLayoutPane;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutElement;
import journeymap.client.ui.waypointmanager.WaypointManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class GroupPanel<T extends GroupSlot> extends ScrollListLayoutPane<T> {


    private int lastIndex = -1;
    final WaypointManager manager;

    public GroupPanel(Minecraft mc, WaypointManager manager, int x, int y, int width, int height, int slotHeight) {
        super(mc, x, y, width, height, slotHeight);
        this.manager = manager;
    }

    @Override
    protected void renderSelection(int top, int width, int height, int outerColor, int innerColor) {
        // Centres a box of the given width in the panel, e.g. with the panel width field at 200
        // and width 150 it spans base+25 to base+175, then is widened by 4 on the right; the inner
        // fill is inset by 1 for a one-pixel border.
        int left = this.field_148152_e + (this.field_148155_a - width) / 2;
        int right = this.field_148152_e + (this.field_148155_a + width) / 2;
        Gui.func_73734_a(left, top - 2, right + 4, top + height + 2, outerColor);
        Gui.func_73734_a(left + 1, top - 1, right + 3, top + height + 1, innerColor);
    }

    @Override
    protected void renderBackground(int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    public boolean mouseClicked(int x, int y, int buttonID) {
        // Clicks outside the panel return false without touching any slot.
        if(this.isMouseOver(x, y)) {
            Minecraft mc = Minecraft.func_71410_x();
            // Every button under the cursor in any root slot is pressed before the list's own
            // click handling runs.
            this.getRootSlots().forEach(g -> g.getLayout().visitWidgets(l -> {
                if(l instanceof Button) {
                    Button b = (Button) l;
                    if(b.func_146116_c(mc, x, y)) {
                        b.onPress();
                    }
                }
            }));

            return super.mouseClicked(x, y, buttonID);
        }

        return false;
    }

    @Override
    public void visitSlots(Consumer<LayoutElement> consumer) {
        this.getRootSlots().forEach(t -> t.getLayout().visitWidgets(consumer));
    }

    @Override
    public void initSlots() {
        this.getRootSlots().forEach(GroupSlot::init);
    }

    @Override
    public void repositionSlots() {
        this.getRootSlots().forEach(GroupSlot::repositionElements);
    }

    public void unselect() {
        this.getRootSlots().forEach(b -> b.setSelected(false));
    }

    public void select(String guid) {
        // Only the first slot with a matching GUID is selected; no match changes nothing, and a
        // null guid throws.
        this.getRootSlots().stream().filter(b -> guid.equals(b.getGroup().getGuid())).findFirst().ifPresent(selected -> {
            selected.setSelected(true);
            this.setSelected(selected);
        });
    }

    protected boolean isValidMouseClick(int button) {
        // Only mouse buttons 0 and 1 count as list clicks.
        return button == 0 || button == 1;
    }

    public void setSelected(String lastSelected) {
        Optional<T> group = this.getRootSlots().stream().filter(s -> lastSelected.equals(s.getGroup().getGuid())).findFirst();
        // Falls back to the first slot when no GUID matches; an empty list makes get(0) throw.
        T slot = group.orElseGet(() -> this.getRootSlots().get(0));
        slot.setSelected(true);
        this.setSelected(slot);
    }
}
