package net.minecraft.nbt;

/**
 * Shared {@link NBTTagEnd} instance, created from inside the {@code net.minecraft.nbt} package.
 */
public final class JmNbtEndFactory
{
    /**
     * One instance shared by all callers, created when this class first loads.
     */
    public static final NBTTagEnd END = new NBTTagEnd();

    private JmNbtEndFactory()
    {
    }
}
