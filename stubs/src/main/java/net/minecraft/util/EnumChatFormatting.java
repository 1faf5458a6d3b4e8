// Stand-in for Minecraft 1.7.10: the chat colours and styles; each prints as its formatting code, "\u00a7" and a char.
package net.minecraft.util;

public enum EnumChatFormatting {
    BLACK('0'),
    DARK_BLUE('1'),
    DARK_GREEN('2'),
    DARK_AQUA('3'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    WHITE('f'),
    OBFUSCATED('k'),
    BOLD('l'),
    STRIKETHROUGH('m'),
    UNDERLINE('n'),
    ITALIC('o'),
    RESET('r');

    private final String code;

    EnumChatFormatting(char formattingCode) {
        this.code = "\u00a7" + formattingCode;
    }

    @Override
    public String toString() {
        return code;
    }
}
