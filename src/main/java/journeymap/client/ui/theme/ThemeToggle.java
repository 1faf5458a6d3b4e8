package journeymap.client.ui.theme;

import net.minecraft.util.ResourceLocation;

/**
 * A theme button whose press flips its state before running the OnPress, which can read the new
 * state with getToggled.
 */
public class ThemeToggle extends ThemeButton {

    public ThemeToggle(Theme theme, String label, ResourceLocation icon, OnPress onPress) {
        // No field: the state is kept in the button only, and starts on.
        super(theme, label, label, icon, null, onPress);
    }

    public ThemeToggle(Theme theme, String labelOn, String labelOff, ResourceLocation icon, OnPress onPress) {
        super(theme, labelOn, labelOff, icon, null, onPress);
    }

    @Override
    public void onPress() {
        // Flipped before super.onPress, so the OnPress reads the new state.
        setToggled(!getToggled());
        super.onPress();
    }
}
