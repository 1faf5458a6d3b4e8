// Stand-in for Minecraft 1.7.10: a chat message translated through the language table. "%s" and "%1$s" take the
// arguments in turn or by number (a component argument keeps its style), "%%" is a percent sign; a key the table
// lacks prints as the key.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatComponentTranslation extends ChatComponentStyle {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final Object[] formatArgs;

    public ChatComponentTranslation(String key, Object... args) {
        this.key = key;
        this.formatArgs = args;
        for (Object arg : args) {
            if (arg instanceof IChatComponent component) {
                component.func_150256_b().func_150221_a(func_150256_b());
            }
        }
    }

    /** The translated text split into parts: literal text and the arguments. */
    private List<IChatComponent> parts() {
        // Parsed anew on every call; Minecraft caches the parts and rebuilds them only when the
        // language table changes.
        String format = StatCollector.func_74838_a(key);
        List<IChatComponent> parts = new ArrayList<>();
        Matcher matcher = FORMAT.matcher(format);
        int next = 0;
        int end = 0;
        while (matcher.find(end)) {
            if (matcher.start() > end) {
                parts.add(text(format.substring(end, matcher.start())));
            }
            String conversion = matcher.group(2);
            if ("%".equals(conversion)) {
                parts.add(text("%"));
            } else if ("s".equals(conversion)) {
                String index = matcher.group(1);
                int argIndex = index != null ? Integer.parseInt(index) - 1 : next++;
                parts.add(argument(argIndex));
            } else {
                // A conversion other than s or %, and a lone % at the end (empty group 2), stays
                // literal text here; Minecraft's ChatComponentTranslation throws a format
                // exception instead.
                parts.add(text(matcher.group()));
            }
            end = matcher.end();
            if (end == format.length()) {
                break;
            }
        }
        if (end < format.length()) {
            parts.add(text(format.substring(end)));
        }
        return parts;
    }

    private IChatComponent text(String s) {
        IChatComponent component = new ChatComponentText(s);
        component.func_150256_b().func_150221_a(func_150256_b());
        return component;
    }

    private IChatComponent argument(int index) {
        // An argument number past the end gives empty text here, so "%3$s" with two arguments
        // prints nothing; Minecraft throws a format exception.
        if (index < 0 || index >= formatArgs.length) {
            return text("");
        }
        Object arg = formatArgs[index];
        if (arg instanceof IChatComponent component) {
            return component;
        }
        return text(arg == null ? "null" : arg.toString());
    }

    public String func_150268_i() {
        return key;
    }

    @Override
    public IChatComponent func_150255_a(ChatStyle style) {
        super.func_150255_a(style);
        for (Object arg : formatArgs) {
            if (arg instanceof IChatComponent component) {
                component.func_150256_b().func_150221_a(func_150256_b());
            }
        }
        return this;
    }

    @Override
    public String func_150261_e() {
        StringBuilder sb = new StringBuilder();
        for (IChatComponent part : parts()) {
            sb.append(part.func_150260_c());
        }
        return sb.toString();
    }

    @Override
    public String func_150254_d() {
        StringBuilder sb = new StringBuilder();
        for (IChatComponent part : parts()) {
            sb.append(part.func_150254_d());
        }
        for (IChatComponent sibling : field_150264_a) {
            sb.append(sibling.func_150254_d());
        }
        return sb.toString();
    }

    @Override
    public IChatComponent func_150259_f() {
        Object[] args = new Object[formatArgs.length];
        for (int i = 0; i < formatArgs.length; i++) {
            args[i] = formatArgs[i] instanceof IChatComponent component ? component.func_150259_f() : formatArgs[i];
        }
        return copyStyleAndSiblings(new ChatComponentTranslation(key, args));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatComponentTranslation other && key.equals(other.key)
                && Arrays.equals(formatArgs, other.formatArgs) && super.equals(o);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * super.hashCode() + key.hashCode()) + Arrays.hashCode(formatArgs);
    }

    @Override
    public String toString() {
        return func_150260_c();
    }
}
