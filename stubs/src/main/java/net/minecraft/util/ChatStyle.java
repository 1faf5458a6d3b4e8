// Stand-in for Minecraft 1.7.10: a chat component's colour and styles; an unset value comes from the parent style.
package net.minecraft.util;

import java.util.Objects;

public class ChatStyle {
    private ChatStyle parentStyle;
    private EnumChatFormatting color;
    private Boolean bold;
    private Boolean italic;
    private Boolean underlined;
    private Boolean strikethrough;
    private Boolean obfuscated;

    public EnumChatFormatting func_150215_a() {
        return color != null ? color : parentStyle != null ? parentStyle.func_150215_a() : null;
    }

    public boolean func_150223_b() {
        return bold != null ? bold : parentStyle != null && parentStyle.func_150223_b();
    }

    public boolean func_150242_c() {
        return italic != null ? italic : parentStyle != null && parentStyle.func_150242_c();
    }

    public boolean func_150236_d() {
        return strikethrough != null ? strikethrough : parentStyle != null && parentStyle.func_150236_d();
    }

    public boolean func_150234_e() {
        return underlined != null ? underlined : parentStyle != null && parentStyle.func_150234_e();
    }

    public boolean func_150233_f() {
        return obfuscated != null ? obfuscated : parentStyle != null && parentStyle.func_150233_f();
    }

    /** Whether no value is set here (the parent's do not count). */
    public boolean func_150229_g() {
        return color == null && bold == null && italic == null && underlined == null && strikethrough == null && obfuscated == null;
    }

    public ChatStyle func_150238_a(EnumChatFormatting color) {
        this.color = color;
        return this;
    }

    public ChatStyle func_150227_a(Boolean bold) {
        this.bold = bold;
        return this;
    }

    public ChatStyle func_150225_c(Boolean strikethrough) {
        this.strikethrough = strikethrough;
        return this;
    }

    public ChatStyle func_150228_d(Boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    /** The formatting codes for this style with the inherited values: colour first, then the styles. */
    public String func_150218_j() {
        if (func_150229_g()) {
            return parentStyle != null ? parentStyle.func_150218_j() : "";
        }
        StringBuilder sb = new StringBuilder();
        if (func_150215_a() != null) {
            sb.append(func_150215_a());
        }
        if (func_150223_b()) {
            sb.append(EnumChatFormatting.BOLD);
        }
        if (func_150242_c()) {
            sb.append(EnumChatFormatting.ITALIC);
        }
        if (func_150234_e()) {
            sb.append(EnumChatFormatting.UNDERLINE);
        }
        if (func_150233_f()) {
            sb.append(EnumChatFormatting.OBFUSCATED);
        }
        if (func_150236_d()) {
            sb.append(EnumChatFormatting.STRIKETHROUGH);
        }
        return sb.toString();
    }

    public ChatStyle func_150221_a(ChatStyle parent) {
        this.parentStyle = parent;
        return this;
    }

    /** A copy of the values set here, sharing the parent. */
    public ChatStyle func_150232_l() {
        ChatStyle copy = new ChatStyle();
        copy.parentStyle = parentStyle;
        copy.color = color;
        copy.bold = bold;
        copy.italic = italic;
        copy.underlined = underlined;
        copy.strikethrough = strikethrough;
        copy.obfuscated = obfuscated;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the effective colour and flags; Minecraft's equals also compares the click
        // and hover events, which this stub lacks.
        return o instanceof ChatStyle other && func_150223_b() == other.func_150223_b() && func_150215_a() == other.func_150215_a()
                && func_150242_c() == other.func_150242_c() && func_150233_f() == other.func_150233_f()
                && func_150236_d() == other.func_150236_d() && func_150234_e() == other.func_150234_e();
    }

    @Override
    public int hashCode() {
        return Objects.hash(func_150215_a(), func_150223_b(), func_150242_c(), func_150234_e(), func_150236_d(), func_150233_f());
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
