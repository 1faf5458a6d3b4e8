/*
 * Represents one player as a selectable share-target row. init builds a horizontal layout of a
 * checkbox, an empty spacer and the player's name. render records the row bounds, draws the
 * background and the layout, then draws the player's skin face over the spacer. The checkbox
 * callback and setChecked both write the checked field, so callers read the user's choice through
 * isChecked. When canShare is false, the checkbox is disabled, the name is grey and struck
 * through, and a tooltip explains why.
 */
package journeymap.client.ui.waypointmanager.notification;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.Layout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.widgets.ColoredStringWidget;
import journeymap.client.ui.option.SlotMetadata;
import journeymap.client.ui.waypointmanager.ManagerSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

import org.jetbrains.annotations.NotNull;

public class PlayerShareSlot extends ManagerSlot {
    /**
     * The face is drawn as a square of this size, and the spacer reserves FACE_PADDING + FACE_SIZE
     * = 24 px of width by 12 px of height for it.
     */
    private static final int FACE_SIZE = 12;
    private static final int FACE_PADDING = 12;

    private LinearLayout layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
    private final String uuid;
    private final String displayName;
    private final boolean canShare;
    private final GameProfile profile;
    private CheckBox checkBox;
    private boolean checked = false;
    private ToolTipMeta tooltip;

    // Bounds captured at the last render() call so repositionElements can center the layout.
    private int x, y, width, height;

    public PlayerShareSlot(String uuid, String displayName) {
        this(uuid, displayName, true);
    }

    public PlayerShareSlot(String uuid, String displayName, boolean canShare) {
        this.uuid = uuid;
        this.displayName = displayName;
        this.canShare = canShare;
        // UUID.fromString throws IllegalArgumentException for a malformed uuid string, so such
        // input fails here. The profile is only used to fetch the skin texture.
        this.profile = new GameProfile(UUID.fromString(uuid), displayName);
    }

    @Override
    public void repositionElements() {
        this.layout.arrangeElements();
        // Until the first render call these bounds are all zero, so the call from init centers the
        // layout in a 0×0 rectangle at the origin; render then places it for real.
        FrameLayout.centerInRectangle(this.layout, x, y, width, height);
    }

    @Override
    public void init() {
        Minecraft mc = Minecraft.func_71410_x();
        FontRenderer font = mc.field_71466_p;

        // checkBox is assigned only here, so setChecked must not be called before init.
        checkBox = this.layout.addChild(new CheckBox("", false, this::onChecked), LayoutSettings.defaults().alignVerticallyMiddle());
        checkBox.setEnabled(canShare);

        // Spacer for the face that this slot draws manually in render().
        this.layout.addChild(new SpacerElement(FACE_PADDING + FACE_SIZE, FACE_SIZE));

        IChatComponent nameComponent;
        if (!canShare) {
            // Players who can't be shared with: show the name struck-through + grey.
            nameComponent = new ChatComponentText(displayName)
                    .func_150255_a(new ChatStyle()
                            .func_150225_c(true)
                            .func_150238_a(EnumChatFormatting.GRAY));
        } else {
            nameComponent = new ChatComponentText(displayName);
        }
        this.layout.addChild(new ColoredStringWidget(nameComponent, 110, font).alignLeft(),
                LayoutSettings.defaults().alignVerticallyMiddle());

        // The tooltip is built only for players who can't be shared with; for all others
        // getCurrentTooltip returns null.
        if (!canShare) {
            List<String> tooltipLines = new ArrayList<>();
            tooltipLines.add(EnumChatFormatting.YELLOW
                    + new ChatComponentTranslation("jm.waypoint.share.not_accepting", displayName).func_150260_c());
            this.tooltip = new ToolTipMeta(tooltipLines);
        }

        repositionElements();
    }

    private void onChecked(Button button) {
        this.checked = ((CheckBox) button).getToggled();
    }

    @Override
    public Layout getLayout() {
        return this.layout;
    }

    @Override
    public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        // These bounds are kept for later repositionElements calls.
        this.x = x;
        this.y = y;
        this.width = rowWidth;
        this.height = itemHeight;

        // The layout is inset 3 px from the row's top-left corner before its children are
        // arranged.
        this.layout.setPosX(x + 3);
        this.layout.setPosY(y + 3);
        this.layout.arrangeElements();

        final RenderContext ctx = RenderBackends.get().context(null);
        // The background and outline stop 5 px short of the row width.
        DrawUtil.drawRectangle(ctx, x, y, rowWidth - 5, itemHeight, 0, 0.25f);
        outline(x, y, rowWidth - 5, itemHeight, 0xC0C0C0, 0.25f);

        this.layout.visitWidgets((widget) -> {
            widget.render(mouseX, mouseY, partialTicks);
        });

        // Manually render the player's head in the spacer area between the checkbox and the name.
        int checkBoxRight = this.layout.getX() + this.checkBox.jmGetWidth() + 2;
        int faceY = y + (itemHeight - FACE_SIZE) / 2;
        DynamicTexture skinTexture = TextureCache.getPlayerSkin(profile);
        DrawUtil.drawQuad(ctx, skinTexture, 0xFFFFFF, 1f,
                checkBoxRight, faceY, FACE_SIZE, FACE_SIZE, false, 0.0);
    }

    @Override
    public boolean contains(SlotMetadata slotMetadata) {
        // Always false, so this slot never matches a metadata lookup.
        return false;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.checkBox.setToggled(checked);
    }

    @Override
    public int compareTo(@NotNull ManagerSlot o) {
        // Every pair compares as equal, so sorting leaves rows in their given order.
        return 0;
    }

    @Override
    public Collection<SlotMetadata> getMetadata() {
        // This row has no metadata or child slots; both getters return null, so callers must
        // handle null.
        return null;
    }

    @Override
    public List<? extends Slot> getChildSlots(int listWidth, int columnWidth) {
        return null;
    }

    @Override
    public SlotMetadata getLastPressed() {
        return null;
    }

    @Override
    public SlotMetadata getCurrentTooltip() {
        return this.tooltip;
    }

    @Override
    public void setEnabled(boolean b) {
        // no-op
    }
}
