// Stand-in for Minecraft 1.7.10: a scrolling list of equal-height slots between top and bottom. As in vanilla, func_148128_a
// does the input too: with the left button held over the list it clicks the slot under the mouse (a second click on
// the same slot within 250 ms is a double click) or drags the scrollbar; otherwise it takes the wheel from the
// queued mouse events (passing each to the open screen). Nothing renders: only the slots in view are drawn.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.input.Mouse;

public abstract class GuiSlot {
    protected final Minecraft field_148161_k;
    public int field_148155_a;
    public int field_148158_l;
    public int field_148153_b;
    public int field_148154_c;
    public int field_148151_d;
    public int field_148152_e;
    public final int field_148149_f;
    protected int field_148150_g;
    protected int field_148162_h;
    /** Space above the first slot, for a header. */
    protected int field_148160_j;
    /** -1 while the button is up, -2 when the press is not dragging, else the y of the last drag step. */
    private float initialClickY = -2.0F;
    private float scrollMultiplier;
    private float amountScrolled;
    private int selectedElement = -1;
    private long lastClicked;

    public GuiSlot(Minecraft mc, int width, int height, int top, int bottom, int slotHeight) {
        this.field_148161_k = mc;
        this.field_148155_a = width;
        this.field_148158_l = height;
        this.field_148153_b = top;
        this.field_148154_c = bottom;
        this.field_148149_f = slotHeight;
        this.field_148152_e = 0;
        this.field_148151_d = width;
    }

    /** The number of slots. */
    protected abstract int func_148127_b();

    /** A slot was clicked. */
    protected abstract void func_148144_a(int index, boolean doubleClick, int mouseX, int mouseY);

    /** Whether the slot is selected. */
    protected abstract boolean func_148131_a(int index);

    protected abstract void func_148123_a();

    /** Draws one slot at x, y. */
    protected abstract void func_148126_a(int index, int x, int y, int slotHeight, Tessellator tessellator, int mouseX, int mouseY);

    protected int func_148138_e() {
        return func_148127_b() * field_148149_f + field_148160_j;
    }

    private void bindAmountScrolled() {
        int max = func_148135_f();
        if (max < 0) {
            max /= 2;
        }
        if (amountScrolled < 0.0F) {
            amountScrolled = 0.0F;
        }
        if (amountScrolled > max) {
            amountScrolled = max;
        }
    }

    /** How far the list can scroll: the content height less the view (4 px margin). */
    public int func_148135_f() {
        return func_148138_e() - (field_148154_c - field_148153_b - 4);
    }

    public int func_148148_g() {
        return (int) amountScrolled;
    }

    public void func_148145_f(int amount) {
        amountScrolled += amount;
        bindAmountScrolled();
        initialClickY = -2.0F;
    }

    public void func_148128_a(int mouseX, int mouseY, float partialTicks) {
        this.field_148150_g = mouseX;
        this.field_148162_h = mouseY;
        func_148123_a();
        int scrollBarLeft = func_148137_d();
        int scrollBarRight = scrollBarLeft + 6;
        if (mouseX > field_148152_e && mouseX < field_148151_d && mouseY > field_148153_b && mouseY < field_148154_c) {
            if (Mouse.isButtonDown(0)) {
                if (initialClickY == -1.0F) {
                    boolean drag = true;
                    int left = field_148155_a / 2 - func_148139_c() / 2;
                    int right = field_148155_a / 2 + func_148139_c() / 2;
                    int offset = mouseY - field_148153_b - field_148160_j + (int) amountScrolled - 4;
                    int index = offset / field_148149_f;
                    if (mouseX >= left && mouseX <= right && index >= 0 && offset >= 0 && index < func_148127_b()) {
                        boolean doubleClick = index == selectedElement && Minecraft.func_71386_F() - lastClicked < 250L;
                        func_148144_a(index, doubleClick, mouseX, mouseY);
                        selectedElement = index;
                        lastClicked = Minecraft.func_71386_F();
                    } else if (mouseX >= left && mouseX <= right && offset < 0) {
                        // Unlike Minecraft, a click on the header calls no header-click method; it
                        // only stops the drag.
                        drag = false;
                    }
                    if (mouseX >= scrollBarLeft && mouseX <= scrollBarRight) {
                        scrollMultiplier = -1.0F;
                        int max = Math.max(func_148135_f(), 1);
                        int view = field_148154_c - field_148153_b;
                        int thumb = Math.max(32, Math.min(view * view / Math.max(func_148138_e(), 1), view - 8));
                        scrollMultiplier /= (float) (view - thumb) / (float) max;
                    } else {
                        scrollMultiplier = 1.0F;
                    }
                    initialClickY = drag ? mouseY : -2.0F;
                } else if (initialClickY >= 0.0F) {
                    amountScrolled -= (mouseY - initialClickY) * scrollMultiplier;
                    initialClickY = mouseY;
                }
            } else {
                while (Mouse.next()) {
                    int wheel = Mouse.getEventDWheel();
                    if (wheel != 0) {
                        amountScrolled += (wheel > 0 ? -1 : 1) * field_148149_f / 2;
                    }
                    field_148161_k.field_71462_r.func_146274_d();
                }
                initialClickY = -1.0F;
            }
        }
        bindAmountScrolled();
        // Unlike Minecraft, no background, scrollbar or edge shading is drawn around the slots.
        int x = field_148152_e + field_148155_a / 2 - func_148139_c() / 2 + 2;
        int y = field_148153_b + 4 - (int) amountScrolled;
        func_148120_b(x, y, mouseX, mouseY);
    }

    /** Draws the slots in view. */
    protected void func_148120_b(int x, int y, int mouseX, int mouseY) {
        for (int i = 0; i < func_148127_b(); i++) {
            int slotTop = y + i * field_148149_f + field_148160_j;
            int innerHeight = field_148149_f - 4;
            if (slotTop <= field_148154_c && slotTop + innerHeight >= field_148153_b) {
                // Unlike Minecraft, no highlight box is drawn around a slot for which
                // func_148131_a is true.
                func_148126_a(i, x, slotTop, innerHeight, Tessellator.field_78398_a, mouseX, mouseY);
            }
        }
    }

    /** The width of the slots. */
    public int func_148139_c() {
        return 220;
    }

    protected int func_148137_d() {
        return field_148155_a / 2 + 124;
    }
}
