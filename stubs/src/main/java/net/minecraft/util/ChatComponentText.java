// Stand-in for Minecraft 1.7.10: a plain-text chat message.
package net.minecraft.util;

public class ChatComponentText extends ChatComponentStyle {
    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public String func_150261_e() {
        return text;
    }

    @Override
    public IChatComponent func_150259_f() {
        return copyStyleAndSiblings(new ChatComponentText(text));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatComponentText other && text.equals(other.text) && super.equals(o);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + text.hashCode();
    }

    /**
     * Plain text; Minecraft's toString lists the text, siblings and style instead.
     */
    @Override
    public String toString() {
        return func_150260_c();
    }
}
