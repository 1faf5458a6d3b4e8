// Stand-in for Minecraft 1.7.10: the style and siblings shared by chat components; siblings inherit the style.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatComponentStyle implements IChatComponent {
    protected List<IChatComponent> field_150264_a = new ArrayList<>();
    private ChatStyle style;

    @Override
    public IChatComponent func_150257_a(IChatComponent sibling) {
        sibling.func_150256_b().func_150221_a(func_150256_b());
        field_150264_a.add(sibling);
        return this;
    }

    @Override
    public IChatComponent func_150255_a(ChatStyle style) {
        this.style = style;
        for (IChatComponent sibling : field_150264_a) {
            sibling.func_150256_b().func_150221_a(func_150256_b());
        }
        return this;
    }

    @Override
    public ChatStyle func_150256_b() {
        if (style == null) {
            style = new ChatStyle();
            for (IChatComponent sibling : field_150264_a) {
                sibling.func_150256_b().func_150221_a(style);
            }
        }
        return style;
    }

    @Override
    public String func_150260_c() {
        StringBuilder sb = new StringBuilder(func_150261_e());
        for (IChatComponent sibling : field_150264_a) {
            sb.append(sibling.func_150260_c());
        }
        return sb.toString();
    }

    @Override
    public String func_150254_d() {
        StringBuilder sb = new StringBuilder();
        String own = func_150261_e();
        // Empty own text adds nothing here; Minecraft still adds the style codes and RESET.
        if (!own.isEmpty()) {
            sb.append(func_150256_b().func_150218_j()).append(own).append(EnumChatFormatting.RESET);
        }
        for (IChatComponent sibling : field_150264_a) {
            sb.append(sibling.func_150254_d());
        }
        return sb.toString();
    }

    /** Copies the style and the siblings into the copy. */
    protected IChatComponent copyStyleAndSiblings(IChatComponent copy) {
        copy.func_150255_a(func_150256_b().func_150232_l());
        for (IChatComponent sibling : field_150264_a) {
            copy.func_150257_a(sibling.func_150259_f());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatComponentStyle other && field_150264_a.equals(other.field_150264_a)
                && func_150256_b().equals(other.func_150256_b());
    }

    @Override
    public int hashCode() {
        return 31 * func_150256_b().hashCode() + field_150264_a.hashCode();
    }
}
