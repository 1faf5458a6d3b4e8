// Stand-in for Minecraft 1.7.10: a chat message.
package net.minecraft.util;

/**
 * Not Iterable, unlike Minecraft's interface.
 */
public interface IChatComponent {
    /** The plain text of this component and its siblings. */
    String func_150260_c();

    /** The plain text of this component alone. */
    String func_150261_e();

    /** The text of this component and its siblings, each part led by its style's formatting codes and closed by a reset. */
    String func_150254_d();

    IChatComponent func_150255_a(ChatStyle style);

    ChatStyle func_150256_b();

    IChatComponent func_150257_a(IChatComponent sibling);

    /** A deep copy: style and siblings copied too. */
    IChatComponent func_150259_f();
}
