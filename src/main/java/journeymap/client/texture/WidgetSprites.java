/*
 * Holds four sprite locations for a widget and picks one from whether the widget is active and
 * focused. The shorter constructors reuse locations to fill the slots they are not given.
 */
package journeymap.client.texture;

import net.minecraft.util.ResourceLocation;

public class WidgetSprites
{
    private final ResourceLocation enabled;
    private final ResourceLocation enabledFocused;
    private final ResourceLocation disabled;
    private final ResourceLocation disabledFocused;

    public WidgetSprites(ResourceLocation enabled, ResourceLocation enabledFocused, ResourceLocation disabled, ResourceLocation disabledFocused)
    {
        this.enabled = enabled;
        this.enabledFocused = enabledFocused;
        this.disabled = disabled;
        this.disabledFocused = disabledFocused;
    }

    /**
     * The argument order differs from the four-argument form: the focused enabled sprite comes
     * third, and both disabled states share the disabled location.
     */
    public WidgetSprites(ResourceLocation enabled, ResourceLocation disabled, ResourceLocation enabledFocused)
    {
        this(enabled, enabledFocused, disabled, disabled);
    }

    /**
     * Focus changes nothing for sprites built this way: enabled fills both enabled slots and
     * disabled fills both disabled slots.
     */
    public WidgetSprites(ResourceLocation enabled, ResourceLocation disabled)
    {
        this(enabled, enabled, disabled, disabled);
    }

    /**
     * Inactivity is checked first, so get(false, true) returns disabledFocused and get(true,
     * false) returns enabled.
     */
    public ResourceLocation get(boolean isActive, boolean isFocused)
    {
        if (!isActive)
        {
            return isFocused ? disabledFocused : disabled;
        }
        else
        {
            return isFocused ? enabledFocused : enabled;
        }
    }

    public ResourceLocation enabled()
    {
        return this.enabled;
    }

    public ResourceLocation enabledFocused()
    {
        return this.enabledFocused;
    }

    public ResourceLocation disabled()
    {
        return this.disabled;
    }

    public ResourceLocation disabledFocused()
    {
        return this.disabledFocused;
    }
}
