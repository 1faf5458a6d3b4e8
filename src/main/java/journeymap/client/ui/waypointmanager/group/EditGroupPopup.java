/*
 * Shows a popup for creating or editing one waypoint group: its name, tag, enabled flag, "new
 * waypoint default" flag, description, display settings, and deletion. The UI is built on init,
 * and the name, tag, enabled, default and settings edits are held in fields and the text boxes
 * until Save, which writes them to the group and the group store. Description changes are written
 * to the group as soon as the description popup returns. Deleting goes through a confirmation
 * popup, removes the group from the backend and fires a delete event. The popup then closes on the
 * next render. Saving fires a create or update event and returns it as the popup's response.
 */
package journeymap.client.ui.waypointmanager.group;

import journeymap.api.client.waypoint.ClientWaypointFactoryImpl;
import journeymap.api.v2.common.event.common.WaypointGroupEvent;
import journeymap.api.v2.common.tuple.Tuple2;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import journeymap.client.Constants;
import journeymap.client.cartography.color.RGB;
import journeymap.client.ui.component.TextBox;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.GridLayout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.popupscreenbutton.PopupButton;
import journeymap.client.ui.component.popupscreenbutton.PopupButtonScreen;
import journeymap.client.ui.component.widgets.MultiLineTextWidget;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.client.ui.waypointmanager.DescriptionPopup;
import journeymap.client.ui.waypointmanager.waypoint.WaypointSettingsScreen;
import journeymap.client.waypoint.WaypointHandler;
import journeymap.common.waypoint.WaypointGroupEventManager;
import journeymap.common.waypoint.WaypointGroupImpl;
import journeymap.common.waypoint.WaypointGroupStore;
import journeymap.common.waypoint.WaypointScope;
import journeymap.common.waypoint.WaypointStore;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

import org.lwjgl.input.Keyboard;

/**
 * The response type is the group event produced by Save, which is created for new groups and
 * updated for existing ones.
 */
public class EditGroupPopup extends PopupButtonScreen<WaypointGroupEvent> {

    private static final IChatComponent GUI_PROCEED = new ChatComponentTranslation("gui.proceed");
    private static final IChatComponent GUI_CANCEL = new ChatComponentTranslation("gui.cancel");

    private TextBox nameTextBox;
    private TextBox tagTextBox;
    private final WaypointGroup group;
    private boolean closeOnDelete = false;
    private boolean isNew = false;
    private boolean enabled = true;
    /**
     * Boxed so an unset state (before init) can be told apart from an unchecked box; init always
     * assigns it.
     */
    private Boolean isDefault;
    /**
     * Settings chosen in the settings popup; stays null until that popup returns a response, and
     * only then does Save apply group settings.
     */
    private WaypointSettingsScreen.Response settingsState;

    public EditGroupPopup(IChatComponent title, WaypointGroup group) {
        super(title);
        this.group = group;
        // An empty close callback, so closing the popup triggers no extra action here.
        setOnClosed(g -> {
        });
    }

    public EditGroupPopup(IChatComponent title) {
        // A new group starts with an empty name and a random colour, and isNew switches Save to a
        // create event and disables Delete.
        this(title, ClientWaypointFactoryImpl.instance.createWaypointGroup(""));
        isNew = true;
        group.setColor(RGB.randomColor());
    }

    public void func_73866_w_() {
        // Clearing first keeps a repeated init from stacking a second copy of every widget.
        clearRenderables();

        this.nameTextBox = new TextBox(WaypointGroupStore.displayName(group), fontRenderer, 120, 20);
        this.tagTextBox = new TextBox(group.getTag(), fontRenderer, 50, 20);
        // The tag is limited to 6 characters.
        tagTextBox.func_146203_f(6);

        // Compute default state: is this group the currently selected default?
        boolean currentlyDefault = WaypointGroupStore.getNewWaypointDefaultGroup().getGuid().equals(group.getGuid());
        this.isDefault = currentlyDefault;
        CheckBox defaultCheckbox = new CheckBox(Constants.getString("jm.waypoint.edit_group.default"), currentlyDefault, this::setIsDefault);
        defaultCheckbox.setTooltip(Constants.getString("jm.waypoint.edit_group.default.tooltip"));

        this.layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        this.layout.addChild(new MultiLineTextWidget(title.func_150259_f().func_150255_a(new ChatStyle().func_150227_a(true)), fontRenderer).setMaxWidth(150).setCentered(true));

        // The native default group counts as locked even if its own flag is not set, so its name
        // and tag cannot be changed.
        boolean locked = this.group.isLocked() || WaypointGroupStore.DEFAULT.getGuid().equals(this.group.getGuid());

        if (locked) {
            tagTextBox.func_146184_c(false);
            this.nameTextBox.func_146184_c(false);
            this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.waypoint.edit_group.locked").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.RED)), fontRenderer));
        } else {
            this.nameTextBox.func_146195_b(true);
        }


        this.layout.addChild(enabledCheckbox());

        LinearLayout bottomButtons = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);

        final GridLayout locGridLayout = new GridLayout();
        locGridLayout.columnSpacing(6);

        locGridLayout.rowSpacing(4);

        // The confirmation popup returns a pair whose second value says whether the group's
        // waypoints are deleted too; deleteGroup receives it.
        PopupButton<Tuple2<Boolean, Boolean>> deleteButton = bottomButtons.addChild(
            new PopupButton<Tuple2<Boolean, Boolean>>(fontRenderer.func_78256_a(Constants.getString("jm.common.delete"))
                + 10,
                0,
                new ChatComponentTranslation("jm.common.delete"),
                () -> new DeleteConfirmGroupPopup(this.group),
                this::deleteGroup)
        );

        boolean isNative = WaypointGroupStore.isNative(this.group);
        // Only show the delete button for new, native or unlocked groups
        deleteButton.field_146125_m = isNew || isNative || !this.group.isLocked();
        // New groups can't be deleted yet
        deleteButton.setEnabled(!isNew);

        // Width comes from the "proceed" text, while the label shown is the save text.
        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(GUI_PROCEED.func_150254_d()) + 10,
            20,
            new ChatComponentTranslation("jm.waypoint.save"),
            b -> save()));
        bottomButtons.addChild(new Button(fontRenderer.func_78256_a(GUI_CANCEL.func_150254_d()) + 10,
            20,
            GUI_CANCEL,
            b -> func_146281_b()));

        locGridLayout.addChild(new StringWidget(new ChatComponentTranslation("jm.waypoint.name")
            .func_150255_a(new ChatStyle()
                .func_150238_a(EnumChatFormatting.AQUA)
                .func_150228_d(true)), fontRenderer), 0, 0);
        locGridLayout.addChild(new StringWidget(new ChatComponentTranslation("jm.waypoint.edit_group.tag")
            .func_150255_a(new ChatStyle()
                .func_150238_a(EnumChatFormatting.AQUA)
                .func_150228_d(true)), fontRenderer), 0, 1);
        locGridLayout.addChild(nameTextBox, 1, 0);
        locGridLayout.addChild(tagTextBox, 1, 1);
        this.layout.addChild(locGridLayout);

        boolean isNativeDefault = WaypointGroupStore.DEFAULT.getGuid().equals(group.getGuid());
        boolean isOtherNative = WaypointGroupStore.isNative(group) && !isNativeDefault;
        // Only show Default checkbox for non-native groups and for the native default group.
        boolean showDefault = !isOtherNative && (isNativeDefault || !group.isLocked());

        if (showDefault) {
            // Default checkbox gets its own row above the settings row.
            LinearLayout defaultRow = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
            defaultRow.addChild(defaultCheckbox, LayoutSettings.defaults().alignVerticallyMiddle());
            this.layout.addChild(defaultRow);
        }

        LinearLayout buttonRow = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
        // Locked groups get no Description button; Settings is still added below.
        if (!locked) {
            IChatComponent descLabel = new ChatComponentTranslation("jm.waypoint.description.button");
            buttonRow.addChild(new PopupButton<String>(fontRenderer.func_78256_a(descLabel.func_150254_d()) + 20, 20,
                descLabel,
                () -> new DescriptionPopup((WaypointGroupStore.displayDescription(group))),
                this::onDescriptionSaved));
        }

        IChatComponent settingsLabel = new ChatComponentTranslation("jm.waypoint.settings.button");
        buttonRow.addChild(new PopupButton<WaypointSettingsScreen.Response>(fontRenderer.func_78256_a(settingsLabel.func_150254_d()) + 20, 20,
            settingsLabel,
            () -> new WaypointSettingsScreen(true, buildSettingsState()),
            this::onSettings));

        // Always add the button row so Settings is available even on locked groups.
        this.layout.addChild(buttonRow);

        this.layout.addChild(bottomButtons);
        this.layout.visitWidgets(this::addRenderable);
        repositionElements();
    }

    /**
     * A null response is ignored, so cancelling the settings screen keeps any earlier pick.
     */
    private void onSettings(WaypointSettingsScreen.Response r) {
        if (r != null) this.settingsState = r;
    }

    /**
     * Assumes the group is a WaypointGroupImpl; any other implementation makes the cast throw
     * ClassCastException.
     */
    private WaypointSettingsScreen.Response buildSettingsState() {
        // Populate the settings screen with the group's current settings instead of global defaults
        WaypointGroupImpl g = (WaypointGroupImpl) this.group;
        return new WaypointSettingsScreen.Response(
            g.getIconColor(),
            g.getBeaconColor(),
            g.getLabelColor(),
            g.getIconResourceLocation(),
            g.getSettings().isShowOnMap(),
            g.getSettings().isShowInWorld(),
            g.getSettings().isShowLabel(),
            g.getSettings().isBeaconEnabled(),
            g.getSettings().isShowIcon(),
            g.getSettings().showDeviation(),
            g.getSettings().isShowOnLocatorBar(),
            g.getSettings().isOverrideIconImage(),
            g.getSettings().isOverrideIconColor(),
            g.getSettings().isOverrideBeaconColor(),
            g.getSettings().isOverrideLabelColor(),
            g.getSettings().isOverrideSettings()
        );
    }

    /**
     * Deletes from the active waypoint scope, or from the backend's default scope when none is
     * active, then fires the delete event. It only sets a flag; the popup closes later in
     * renderPopupScreen.
     */
    private void deleteGroup(Tuple2<Boolean, Boolean> tuple) {
        boolean deleteWaypoints = tuple.b();
        WaypointScope scope = WaypointStore.getInstance().getActiveScope();

        if (scope == null) {
            scope = WaypointHandler.getInstance().getBackend().getDefaultScope();
        }

        WaypointHandler.getInstance().getBackend().deleteGroup(scope, this.group.getGuid(), deleteWaypoints);
        WaypointGroupEventManager.deleteGroupEvent(this.group, deleteWaypoints);

        closeOnDelete = true;
    }

    /**
     * Callback for setting the default checkbox state.
     */
    private void setIsDefault(Button button) {
        this.isDefault = ((CheckBox) button).getToggled();
    }

    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        renderLayoutElements(mouseX, mouseY, partialTicks);

        // The close waits until this popup is the current screen again, so it does not act while
        // the confirmation popup is still showing.
        if (minecraft.field_71462_r == this && closeOnDelete) {
            func_146281_b();
        }
    }

    private CheckBox enabledCheckbox() {
        // A null group counts as enabled; the field is seeded here so Save keeps the current value
        // when the box is never toggled.
        boolean enabled = this.group == null || this.group.isEnabled();
        this.enabled = enabled;
        return new CheckBox(Constants.getString("jm.common.enabled"), enabled, button -> setEnabled(((CheckBox) button).getToggled()));
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void onDescriptionSaved(String desc) {
        if(desc == null)
            return;
        // A null result (no response) leaves the description alone; an empty string clears it to
        // null.
        this.group.setDescription(desc.isEmpty() ? null : desc);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // Keys taken by either text box stop here, so they never reach the Enter check or the
        // parent's key handling.
        if (this.nameTextBox.func_146201_a(typedChar, keyCode) || this.tagTextBox.func_146201_a(typedChar, keyCode)) {
            return;
        }

        // Return and keypad Enter both save.
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            save();
            return;
        }

        super.func_73869_a(typedChar, keyCode);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // Both text boxes see every click, which lets a click move focus between them.
        this.nameTextBox.func_146192_a(mouseX, mouseY, mouseButton);
        this.tagTextBox.func_146192_a(mouseX, mouseY, mouseButton);

        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        // Ticks both text boxes each update, keeping their cursor blinking.
        this.nameTextBox.func_146178_a();
        this.tagTextBox.func_146178_a();
    }

    private void save() {
        String name = this.nameTextBox.func_146179_b();
        // An empty name makes Save do nothing and the popup stays open; the tag may be empty.
        if (!name.isEmpty()) {
            this.group.setName(name);
            this.group.setEnabled(this.enabled);
            this.group.setTag(tagTextBox.func_146179_b());

            if (this.settingsState != null) {
                WaypointGroupImpl g = (WaypointGroupImpl) this.group;
                g.getIcon().setColor(this.settingsState.iconColor());
                g.setBeaconColor(this.settingsState.beaconColor());
                g.setLabelColor(this.settingsState.labelColor());
                // A null texture keeps the group's current icon image.
                if (this.settingsState.iconTexture() != null)
                    g.setIconResourceLocation(this.settingsState.iconTexture());
                g.setOverrideIconImage(this.settingsState.overrideIconImage());
                g.setOverrideIconColor(this.settingsState.overrideIconColor());
                g.setOverrideBeaconColor(this.settingsState.overrideBeaconColor());
                g.setOverrideLabelColor(this.settingsState.overrideLabelColor());
                g.setOverrideSettings(this.settingsState.overrideSettings());
                g.getSettings().setShowOnMap(this.settingsState.showOnMap());
                g.getSettings().setShowInWorld(this.settingsState.showInWorld());
                g.getSettings().setShowLabel(this.settingsState.showLabel());
                g.getSettings().setBeaconEnabled(this.settingsState.showBeacon());
                g.getSettings().setShowIcon(this.settingsState.showIcon());
                g.getSettings().setShowDeviation(this.settingsState.showDeviation());
                g.getSettings().setShowOnLocatorBar(this.settingsState.showOnLocatorBar());
            }

            // Apply Default checkbox state.
            if (isDefault != null) {
                // When no default is stored, the native DEFAULT GUID is the fallback.
                String currentDefault = WaypointGroupStore.getDisplaySetting("default_group", WaypointGroupStore.DEFAULT.getGuid());
                if (Boolean.TRUE.equals(isDefault)) {
                    WaypointGroupStore.setDisplaySetting("default_group", this.group.getGuid());
                } else {
                    // If the user unchecked default and this group was the default, revert to native default.
                    if (this.group.getGuid().equals(currentDefault)) {
                        WaypointGroupStore.setDisplaySetting("default_group", WaypointGroupStore.DEFAULT.getGuid());
                    }
                }
            }

            WaypointGroupEvent event = isNew
                ? WaypointGroupEventManager.createGroupEvent(this.group)
                : WaypointGroupEventManager.updateGroupEvent(this.group);

            setResponseAndClose(event);
        }
    }
}
