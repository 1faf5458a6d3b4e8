/*
 * A list row that lays out a set of image slots side by side. Images are collected with addImage,
 * and init then hands them to a horizontal layout with 8-pixel gaps. When the row is rendered, the
 * layout is moved to the row's x and y before each widget draws itself. Mouse lookups and tint
 * changes go over the same image list. Most of the slot-interface queries return null, false or an
 * empty list, so the row has no child slots or metadata of its own.
 */
package journeymap.client.ui.component.popupscreenbutton.imageselect;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import journeymap.client.ui.component.LayoutSlot;
import journeymap.client.ui.component.Slot;
import journeymap.client.ui.component.layouts.FrameLayout;
import journeymap.client.ui.component.layouts.Layout;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.option.SlotMetadata;

public class ImageListSlot extends LayoutSlot<ImageSlot> {

    private final LinearLayout layout = new LinearLayout(0, 0, LinearLayout.Orientation.HORIZONTAL);
    /**
     * The images in insertion order; this order sets both the left-to-right layout and which image
     * getImageAt checks first.
     */
    private final List<ImageSlot> images = Lists.newArrayList();

    public void addImage(ImageSlot image) {
        // Only stores the image. It reaches the layout when init runs, so images added after init
        // are not placed by this class.
        images.add(image);
    }

    @Override
    public Layout getLayout() {
        return layout;
    }

    public void updateColor(int color) {
        // Images that report isTintable as false keep their current colour.
        images.forEach(slot -> {
            if (slot.isTintable()) {
                slot.setColor(color);
            }
        });
    }

    @Override
    public void init() {
        layout.spacing(8);
        images.forEach(layout::addChild);
        // Arranges the children right away, so sizes are known before the first render.
        repositionElements();
    }

    @Override
    public void repositionElements() {
        layout.arrangeElements();
        // Centres the layout inside a rectangle at the origin whose size is the layout's own size,
        // just after arranging it.
        FrameLayout.centerInRectangle(layout, 0, 0, layout.jmGetWidth(), layout.getHeight());
    }

    @Override
    public Collection<SlotMetadata<ImageSlot>> getMetadata() {
        return null;
    }

    @Override
    public List<? extends Slot<ImageSlot>> getChildSlots(int listWidth, int columnWidth) {
        return Collections.emptyList();
    }

    public ImageSlot getImageAt(double mouseX, double mouseY) {
        // Returns the first image in insertion order under the mouse, or null if none is under it.
        for (ImageSlot image : images) {
            if (image.isMouseOver(mouseX, mouseY)) {
                return image;
            }
        }
        return null;
    }

    @Override
    public SlotMetadata<ImageSlot> getLastPressed() {
        return null;
    }

    @Override
    public SlotMetadata getCurrentTooltip() {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean contains(SlotMetadata<ImageSlot> slotMetadata) {
        return false;
    }

    @Override
    public void render(int slotIndex, int y, int x, int rowWidth, int itemHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        // The position is set again on every frame from the row's coordinates, so scrolling moves
        // the images with the row.
        layout.setPosX(x);
        layout.setPosY(y);
        layout.visitWidgets(widget -> {
            widget.render(mouseX, mouseY, partialTicks);
        });
    }
}
