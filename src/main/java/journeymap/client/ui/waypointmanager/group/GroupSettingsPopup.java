/*
 * Shows a popup of checkboxes for group-wide display settings stored in WaypointGroupStore under
 * the keys hide_all, hide_empty_death, hide_empty_temp and hide_empty. Each box starts from the
 * stored value, and toggles are held in a pending map. Save writes the pending entries to the
 * store and answers true; Cancel drops them and answers false.
 */
package journeymap.client.ui.waypointmanager.group;

import java.util.HashMap;
import java.util.Map;

import journeymap.client.Constants;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.GridLayout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.common.waypoint.WaypointGroupStore;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

public class GroupSettingsPopup extends PopupButtonScreen<Boolean> {

    private static final IChatComponent GUI_PROCEED = new ChatComponentTranslation("gui.proceed");
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    /**
     * Holds only the keys the user toggled, mapped to "true" or "false"; untoggled settings are
     * never rewritten.
     */
    private final Map<String, String> valueMap = new HashMap<>();

    public GroupSettingsPopup() {
        super(new ChatComponentTranslation("jm.waypoint.group.edit_settings.title"));
    }

    public void func_73866_w_() {
        // Clearing first keeps a repeated init from adding duplicate widgets.
        clearRenderables();
        GridLayout gridLayout = new GridLayout();
        LinearLayout bottomRowLayout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        this.layout.addChild(gridLayout);
        this.layout.addChild(bottomRowLayout, LayoutSettings.defaults().alignHorizontallyCenter());

        gridLayout.columnSpacing(6);
        gridLayout.rowSpacing(4);

        gridLayout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.hotkeys_keybinding_category").func_150255_a(new ChatStyle().func_150228_d(true)), fontRenderer), 0, 0);
        gridLayout.addChild(checkbox(Constants.getString("jm.waypoint.group.edit_settings.hide_all"), "hide_all"), 2, 0).setTooltip(Constants.getString("jm.waypoint.group.edit_settings.hide_all.tooltip"));
        gridLayout.addChild(checkbox(Constants.getString("jm.waypoint.group.edit_settings.hide_death"), "hide_empty_death"), 4, 0).setTooltip(Constants.getString("jm.waypoint.group.edit_settings.hide_death.tooltip"));
        gridLayout.addChild(checkbox(Constants.getString("jm.waypoint.group.edit_settings.hide_temp"), "hide_empty_temp"), 6, 0).setTooltip(Constants.getString("jm.waypoint.group.edit_settings.hide_temp.tooltip"));

        gridLayout.addChild(new StringWidget(new ChatComponentTranslation("jm.waypoint.group.edit_settings.custom").func_150255_a(new ChatStyle().func_150228_d(true)), fontRenderer), 0, 2);
        gridLayout.addChild(checkbox(Constants.getString("jm.waypoint.group.edit_settings.hide_custom"), "hide_empty"), 2, 2).setTooltip(Constants.getString("jm.waypoint.group.edit_settings.hide_custom.tooltip"));

        bottomRowLayout.addChild(new Button(fontRenderer.func_78256_a(GUI_PROCEED.func_150254_d()) + 10,
            20,
            new ChatComponentTranslation("jm.waypoint.save"),
            b -> exit(false)));

        bottomRowLayout.addChild(new Button(fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 10,
            20,
            GUI_CANCEL,
            b -> exit(true)));

        this.layout.visitWidgets(this::addRenderable);
        repositionElements();
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    private CheckBox checkbox(String title, String key) {
        // A missing setting reads as "false". parseBoolean also gives false for anything but
        // "true" in any letter case.
        boolean value = Boolean.parseBoolean(WaypointGroupStore.getDisplaySetting(key, "false"));
        // Each toggle overwrites the key's entry, so only the last state before Save is written.
        return new CheckBox(title, value, button -> valueMap.put(key, ((CheckBox) button).getToggled().toString()));
    }

    private void exit(boolean canceled) {
        if (!canceled) {
            // Writes every pending key through setDisplaySetting before closing with true.
            valueMap.forEach(WaypointGroupStore::setDisplaySetting);
            setResponseAndClose(true);
        } else {
            setResponseAndClose(false);
        }
    }
}
