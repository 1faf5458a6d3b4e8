package journeymap.client.ui.option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.properties.ClientPropertiesBase;
import journeymap.client.ui.component.ScrollListPane;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.screens.JmUI;
import journeymap.client.ui.dialog.about.AboutScreen;
import journeymap.common.properties.catagory.Category;
import journeymap.common.properties.config.ConfigField;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatComponentTranslation;

/**
 * The client's options manager: every option of the given categories (of all categories when
 * none is given), under its category's heading, in a list that scrolls (by its scrollbar or the
 * wheel); each row changes and saves its option (see {@link OptionSlot}). About opens the about
 * screen, which returns here; Close (or Escape) returns to the screen it was opened from.
 */
public class ClientOptionsManager extends JmUI {
    private static final int LIST_WIDTH = 320;
    private static final int ROW_HEIGHT = 22;

    private final List<Category> categories;
    private ScrollListPane<OptionSlot> optionsPane;
    /** Whether it was opened over the screen it returns to, which then stayed open underneath. */
    private boolean openedOverReturnDisplay;

    public ClientOptionsManager(GuiScreen returnDisplay, Category... categories) {
        super(Constants.getString("jm.common.options"), true, returnDisplay);
        // Empty when none are given, which means every category.
        this.categories = Arrays.asList(categories);
    }

    /**
     * Opens this screen. When the screen to return to is the current one, it is left open
     * underneath rather than closed, as a layer would leave it, so it keeps its state.
     */
    public void display() {
        Minecraft mc = Minecraft.func_71410_x();
        // The screen Close returns to, if there is one.
        GuiScreen under = returnDisplayStack.isEmpty() ? null : returnDisplayStack.peek();
        openedOverReturnDisplay = under != null && mc.field_71462_r == under;
        if (openedOverReturnDisplay) {
            // Set directly rather than through func_147108_a, so the screen under is neither
            // closed nor replaced; func_146280_a then sizes this screen like it and builds its
            // widgets.
            mc.field_71462_r = this;
            func_146280_a(mc, under.field_146294_l, under.field_146295_m);
        } else {
            mc.func_147108_a(this);
        }
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        footerLayout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.common.about"),
                b -> field_146297_k.func_147108_a(new AboutScreen(this))));
        footerLayout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.common.close"), b -> closeAndReturn()));
        // Centred, filling the space between header and footer: on a screen 480 wide the list
        // starts at x 80.
        optionsPane = new ScrollListPane<>(field_146297_k, (field_146294_l - LIST_WIDTH) / 2, HEADER_HEIGHT,
                LIST_WIDTH, field_146295_m - HEADER_HEIGHT - FOOTER_HEIGHT, ROW_HEIGHT);
        // Rows are made again at each build, so they show the options' current values.
        optionsPane.setSlots(slots());
    }

    /**
     * A heading for each category that has options, followed by its options: the categories in
     * the order given, or (all of them) in the order their first option is found.
     */
    private List<OptionSlot> slots() {
        Map<Category, List<ConfigField<?>>> fields = new LinkedHashMap<>();
        // Putting the given categories in first fixes the order of their headings, whatever order
        // their fields come in.
        categories.forEach(category -> fields.put(category, new ArrayList<>()));
        JourneymapClient jm = JourneymapClient.getInstance();
        // Both minimap presets are listed, so a category they share shows the fields of both.
        for (ClientPropertiesBase properties : new ClientPropertiesBase[]{jm.getCoreProperties(), jm.getFullMapProperties(),
                jm.getMiniMapProperties(1), jm.getMiniMapProperties(2), jm.getWaypointProperties()}) {
            for (ConfigField<?> field : properties.getConfigFields().values()) {
                Category category = field.getCategory();
                // A field with no category is never shown.
                if (category != null && (categories.isEmpty() || categories.contains(category))) {
                    fields.computeIfAbsent(category, c -> new ArrayList<>()).add(field);
                }
            }
        }
        List<OptionSlot> slots = new ArrayList<>();
        fields.forEach((category, categoryFields) -> {
            // A category with no fields gets no heading.
            if (!categoryFields.isEmpty()) {
                slots.add(new OptionSlot(category));
                categoryFields.forEach(field -> slots.add(new OptionSlot(field)));
            }
        });
        return slots;
    }

    @Override
    protected void drawContentBackground(int mouseX, int mouseY, float partialTicks) {
        optionsPane.func_148128_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        super.func_73863_a(mouseX, mouseY, partialTicks);
        // The tooltip shows only once the row has been hovered for the pane's delay.
        if (optionsPane.lastTooltip != null && System.currentTimeMillis() - optionsPane.lastTooltipTime >= optionsPane.hoverDelay) {
            func_146283_a(Arrays.asList(optionsPane.lastTooltip), mouseX, mouseY);
        }
    }

    /**
     * A click leaves every number box but the one of the row clicked, then goes to the list.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        OptionSlot clicked = optionsPane.getEntryAtPosition(mouseX, mouseY);
        // The clicked row is skipped, so a click into its own box keeps it editing; the other
        // rows' numbers are entered before the click acts.
        optionsPane.getRootSlots().stream().filter(slot -> slot != clicked).forEach(OptionSlot::leave);
        optionsPane.mouseClicked(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        super.func_146286_b(mouseX, mouseY, state);
        optionsPane.mouseReleased(mouseX, mouseY, state);
    }

    @Override
    public void func_146274_d() {
        super.func_146274_d();
        optionsPane.handleMouseInput();
    }

    /**
     * Keys go to the number box being edited, if any; otherwise Escape closes.
     */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // A box never takes Escape (see OptionSlot.keyTyped), so Escape still closes even while a
        // number is being edited.
        for (OptionSlot slot : optionsPane.getRootSlots()) {
            if (slot.keyTyped(typedChar, keyCode)) {
                return;
            }
        }
        super.func_73869_a(typedChar, keyCode);
    }

    /**
     * Enters a number still being edited, then returns. A screen this was opened over comes back
     * as it was, built again only at another size: building it again would add its widgets a
     * second time.
     */
    @Override
    public void closeAndReturn() {
        // Leaving first saves an edit in progress before the screen goes.
        optionsPane.getRootSlots().forEach(OptionSlot::leave);
        GuiScreen under = returnDisplayStack.isEmpty() ? null : returnDisplayStack.peek();
        if (!openedOverReturnDisplay) {
            super.closeAndReturn();
            return;
        }
        // Put back directly, with no build, so its widgets are not added twice.
        field_146297_k.field_71462_r = under;
        // It is built again only after a resize while this screen was open.
        if (under.field_146294_l != field_146294_l || under.field_146295_m != field_146295_m) {
            under.func_146280_a(field_146297_k, field_146294_l, field_146295_m);
        }
    }
}
