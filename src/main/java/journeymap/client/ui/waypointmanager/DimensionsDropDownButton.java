package journeymap.client.ui.waypointmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import journeymap.client.Constants;
import journeymap.client.data.WorldData;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.dropdown.DropDownButton;
import journeymap.client.ui.component.dropdown.DropDownItem;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.util.ChatComponentText;

/**
 * Drop-down for the waypoint manager's dimension filter: "All Dimensions", then each dimension the
 * loaded waypoints are in. An item's id is its {@link WorldData.DimensionProvider}, or null for
 * "All Dimensions". Only item presses reach the callback, with the item as the button.
 */
public class DimensionsDropDownButton extends DropDownButton {

    public DimensionsDropDownButton(Button.OnPress onPress) {
        // Presses of the drop-down button itself are dropped, so the callback only ever receives a
        // DropDownItem.
        super("", b -> {
            if (b instanceof DropDownItem) {
                onPress.onPress(b);
            }
        });
        // The list is built once, here. Dimensions that gain waypoints later only appear in a
        // newly made button.
        this.setItems(createListItems());
        // Index 0 is always the "All Dimensions" item, because createListItems adds it first, so
        // the list is never empty.
        this.selected = items.get(0);
        this.setMessage(new ChatComponentText(selected.getLabel()));
    }

    private List<DropDownItem> createListItems() {
        List<DropDownItem> list = new ArrayList<>();
        // The null id marks "All Dimensions". setDim skips null ids when matching, so this item is
        // reached only as the fallback.
        list.add(new DropDownItem(this, null, Constants.getString("jm.waypoint.dimensions.all")));
        for (WorldData.DimensionProvider provider : WorldData.getDimensionProviders(WaypointStore.getInstance().getLoadedDimensions())) {
            list.add(new DropDownItem(this, provider, WorldData.getSafeDimensionName(provider)));
        }
        return list;
    }

    /**
     * Shows the item of the given dimension id, or "All Dimensions" for null or an id not listed.
     * This only changes what is shown; it does not press the item.
     */
    public void setDim(String dimId) {
        // The cast holds because every non-null id here is a DimensionProvider put in by
        // createListItems.
        DropDownItem item = items.stream()
                .filter(candidate -> candidate.getId() != null && Objects.equals(((WorldData.DimensionProvider) candidate.getId()).getDimensionId(), dimId))
                .findFirst()
                .orElse(items.get(0));
        this.selected = item;
        this.setMessage(new ChatComponentText(item.getLabel()));
    }
}
