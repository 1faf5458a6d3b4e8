/*
 * Draws one row of the blocked-users list: the player's face, the display name, a "blocked" label
 * and a checkbox. The checked state lives in a field that the checkbox callback and setChecked
 * both keep up to date. Callers can therefore read or set it through isChecked and setChecked,
 * even before init has built the checkbox. render positions the layout inside the row each frame
 * and then paints the skin face into the space reserved at the front of the layout.
 */
package journeymap.client.ui.waypointmanager.notification;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.buttons.CheckBox;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.Layout;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.layouts.SpacerElement;
import journeymap.client.ui.component.widgets.ColoredStringWidget;
import journeymap.client.ui.waypointmanager.ManagerSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;

import org.jetbrains.annotations.NotNull;

public class BlockedUserSlot extends ManagerSlot {
    /**
     * The face is 12 pixels square, and the first spacer is 12 + 6 = 18 wide, leaving a 6-pixel
     * gap between the face and the name.
     */
    private static final int FACE_SIZE = 12;
    private static final int FACE_PADDING = 6;
    private LinearLayout layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
    private final String uuid;
    private final String displayName;
    private final GameProfile profile;

    private CheckBox checkBox;
    private boolean checked = false;
    private int x;
    private int y;
    private int width;
    private int height;

    public BlockedUserSlot(String uuid, String displayName) {
        this.uuid = uuid;
        this.displayName = displayName;
        // UUID.fromString throws IllegalArgumentException if uuid is not a well-formed UUID
        // string, so building a row needs a valid id.
        this.profile = new GameProfile(UUID.fromString(uuid), displayName);
    }

    @Override
    public void repositionElements() {
        this.layout.arrangeElements();
        FrameLayout.centerInRectangle(layout, x, y, width, height);
    }

    @Override
    public void init() {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        // An empty spacer that reserves room for the face render draws at the layout's left edge.
        this.layout.addChild(new SpacerElement(FACE_PADDING + FACE_SIZE, FACE_SIZE), LayoutSettings.defaults().alignVerticallyMiddle());

        // Display name
        this.layout.addChild(
                new ColoredStringWidget(new ChatComponentText(this.displayName), 100, font).alignLeft(),
                LayoutSettings.defaults().alignVerticallyMiddle()
        );

        // "is blocked:"
        this.layout.addChild(
                new ColoredStringWidget(new ChatComponentTranslation("jm.waypoint.settings.blocked_label"), 40, font).alignLeft(),
                LayoutSettings.defaults().alignVerticallyMiddle()
        );

        this.layout.addChild(new SpacerElement(4, FACE_SIZE), LayoutSettings.defaults().alignVerticallyMiddle());
        // The checkbox is kept so setChecked can sync it; it starts unticked.
        this.checkBox = this.layout.addChild(new CheckBox("", false, this::onChecked), LayoutSettings.defaults().alignVerticallyMiddle());

        this.repositionElements();
    }

    private void onChecked(Button button) {
        // Copies the toggle into the field that isChecked reports.
        this.checked = ((CheckBox) button).getToggled();
    }


    @Override
    public Layout getLayout() {
        return this.layout;
    }

    @Override
    public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        this.x = x;
        this.y = y;
        this.width = rowWidth;
        this.height = itemHeight;

        this.layout.setPosX(x + 3);
        // Centres the layout vertically. For a 20-pixel row and a 12-pixel layout this gives y +
        // 4. The max keeps a taller layout from starting above the row.
        this.layout.setPosY(y + Math.max(0, (itemHeight - layout.getHeight()) / 2));
        // Arranges the layout again after moving it, so the children follow the new position
        // before they are drawn.
        layout.arrangeElements();

        RenderContext ctx = RenderBackends.get().context(null);
        // The fill and outline stop 5 pixels short of the row's full width.
        DrawUtil.drawRectangle(ctx, x, y, rowWidth - 5, itemHeight, 0, 0.25f);
        this.outline(x, y, rowWidth - 5, itemHeight, 0xC0C0C0, 0.25f);

        this.layout.visitWidgets((widget) -> widget.render(mouseX, mouseY, partialTicks));

        // position players head
        int faceY = y + (itemHeight - FACE_SIZE) / 2;
        DynamicTexture skinTexture = TextureCache.getPlayerSkin(profile);
        // Drawn after the widgets at the layout's x, which is where the face spacer sits.
        DrawUtil.drawQuad(ctx, skinTexture, 0xFFFFFF, 1.0f, this.layout.getX(), faceY, FACE_SIZE, FACE_SIZE, false, 0);
    }

    public boolean isChecked() {
        return this.checked;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        // Before init there is no checkbox, so only the field changes.
        if (this.checkBox != null) {
            this.checkBox.setToggled(checked);
        }
    }

    @Override
    public Collection<journeymap.client.ui.option.SlotMetadata> getMetadata() {
        return null;
    }

    @Override
    public List<? extends journeymap.client.ui.component.Slot> getChildSlots(int listWidth, int columnWidth) {
        return null;
    }

    @Override
    public journeymap.client.ui.option.SlotMetadata getLastPressed() {
        return null;
    }

    @Override
    public journeymap.client.ui.option.SlotMetadata getCurrentTooltip() {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean contains(journeymap.client.ui.option.SlotMetadata slotMetadata) {
        return false;
    }

    @Override
    public int compareTo(@NotNull ManagerSlot o) {
        return 0;
    }
}
