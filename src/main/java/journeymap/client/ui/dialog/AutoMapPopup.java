/*
 * Builds a popup that explains auto-mapping and lets the player start it. func_73866_w_ lays out a
 * heading, two summary lines, an options button, optional mod warnings, an optional all-layers
 * checkbox, and start and close buttons. The start button calls initAutoMapping, which copies the
 * fullscreen map type and the checkbox state into static fields on MapRegionTask before queueing
 * the task toggle on the main thread. The checkbox field is the only state shared between layout
 * and start, and it is null whenever cave mapping is not allowed.
 */
package journeymap.client.ui.dialog;

import journeymap.api.services.Services;
import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.feature.Feature;
import journeymap.client.feature.FeatureManager;
import journeymap.client.log.ChatLog;
import journeymap.client.properties.ClientCategory;
import journeymap.client.task.main.IMainThreadTask;
import journeymap.client.task.multi.MapRegionTask;
import journeymap.client.ui.UIManager;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.screens.AbstractPopupScreen;
import journeymap.client.ui.component.widgets.StringWidget;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.common.properties.catagory.Category;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class AutoMapPopup extends AbstractPopupScreen {

    /**
     * A separate copy of the screen title, used only to build the styled heading. Copying it
     * before restyling leaves this field's own style unchanged.
     */
    private final IChatComponent title = new ChatComponentTranslation("jm.common.automap_dialog");
    /**
     * Null unless Feature.MapCaves was allowed at the last layout. initAutoMapping reads null as
     * "do not map all layers".
     */
    private CheckBox mapAllLayersCheckBox;

    public AutoMapPopup() {
        super(new ChatComponentTranslation("jm.common.automap_dialog"));
    }

    @Override
    public void func_73866_w_() {
        // Widgets are re-added from the layout on each call, so the previous renderables are
        // dropped first.
        this.clearRenderables();
        this.layout.defaultChildLayoutSetting().alignHorizontallyCenter();
        this.layout.addChild(new StringWidget(this.title.func_150259_f().func_150255_a(
                new ChatStyle().func_150238_a(EnumChatFormatting.AQUA).func_150228_d(true)),
                this.fontRenderer),
                LayoutSettings.defaults().alignHorizontallyCenter());
        this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.automap_dialog_summary_1"), this.fontRenderer));
        this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.automap_dialog_summary_2"), this.fontRenderer));
        // Opens the options manager with this popup as the screen to return to, limited to the
        // Cartography category.
        this.layout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.common.options_button"), (button) -> UIManager.INSTANCE.openOptionsManager(this, new Category[]{ClientCategory.Cartography})));
        // Both warning lines appear only when the c2me mod is loaded. Each passes the mod name as
        // the translation argument and is shown in dark red.
        if (Services.COMMON_SERVICE.isModLoaded("c2me")) {
            this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.automap_dialog_warning_1", "C2ME").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.DARK_RED)), this.fontRenderer));
            this.layout.addChild(new StringWidget(new ChatComponentTranslation("jm.common.automap_dialog_warning_2", "c2me").func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.DARK_RED)), this.fontRenderer));
        }
        // Reset on every rebuild so a checkbox from an earlier layout is not kept once MapCaves
        // stops being allowed.
        mapAllLayersCheckBox = null;
        if (FeatureManager.getInstance().isAllowed(Feature.MapCaves)) {
            mapAllLayersCheckBox = new CheckBox(Constants.getString("jm.common.automap_all_layers"), false);
            mapAllLayersCheckBox.setTooltip(new String[]{Constants.getString("jm.common.automap_all_layers_tooltip")});
            this.layout.addChild(mapAllLayersCheckBox, LayoutSettings.defaults().alignHorizontallyCenter());
        }
        // Passing Boolean true as params means this button never triggers the missing-start
        // announcement.
        this.layout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.webmap.automap_dialog_start"), (button) -> initAutoMapping(true, true)));
        this.layout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.common.close"), (button) -> this.popLayer()));
        // Registers every widget in the layout for rendering, then positions them once all
        // children exist.
        this.layout.visitWidgets((widget -> this.addRenderable(widget)));
        super.repositionElements();
    }


    @Override
    protected void renderPopupScreen(int mouseX, int mouseY, float partialTicks) {
        this.renderLayoutElements(mouseX, mouseY, partialTicks);
    }

    /**
     * Stores the current fullscreen map type and the all-layers choice in MapRegionTask's static
     * fields. It then queues a main-thread toggle of the auto-map task and closes this popup. When
     * params is Boolean false, the missing-start message is announced first. Any other params,
     * including null or a non-Boolean, skips it.
     */
    protected void initAutoMapping(boolean enable, Object params) {
        // These static fields are written before the task is queued, so they hold this popup's
        // choices when the toggle runs. Another call in between would overwrite them.
        MapRegionTask.MAP_TYPE = Fullscreen.state().getMapType();
        MapRegionTask.MAP_ALL_LAYERS = (mapAllLayersCheckBox != null) && mapAllLayersCheckBox.getToggled();
        if (params instanceof Boolean && !((Boolean) params)) {
            ChatLog.announceI18N("jm.common.automap_missing_start");
        }
        JourneymapClient.getInstance().queueMainThreadTask(new IMainThreadTask() {
            @Override
            public IMainThreadTask perform(Minecraft mc, JourneymapClient jm) {
                // enable and params are captured here and passed unchanged to the task manager.
                JourneymapClient.getInstance().toggleTask(MapRegionTask.Manager.class, enable, params);
                return null;
            }

            @Override
            public String getName() {
                return "Automap";
            }
        });;
        // The popup closes right away; the toggle itself runs later, when the main thread picks up
        // the queued task.
        this.popLayer();
    }
}
