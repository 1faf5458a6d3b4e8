/*
 * Describes one key mapping and the actions it triggers. A mapping is built through Builder, whose
 * register() checks the settings against the Context and then passes the new wrapper to
 * KeybindingHandler's register, returning what that call gives back. The live KeyBinding is
 * attached later through setKeyBinding; matches and isHeldDown read that binding's current code,
 * not the keyCode field, and return false until a binding is attached. The modifierPressed
 * supplier is not set by the builder, so it stays null until setModifierPressed is called.
 */
package journeymap.client.event.handlers.keymapping;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import journeymap.client.Constants;
import journeymap.client.event.handlers.KeybindingHandler;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.settings.KeyBinding;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class KeyRegistrationWrapper {
    private final int keyCode;
    private final int fabricKeyCode;
    private final String description;
    private final Context context;
    private final Modifier modifier;
    private final Runnable action;
    private final boolean held;
    private Supplier<Boolean> modifierPressed;
    private final Map<Class<? extends GuiScreen>, ScreenAction> screenBindings;
    private KeyBinding keyBinding;

    private KeyRegistrationWrapper(Builder builder) {
        this.keyCode = builder.keyCode;
        this.description = builder.description;
        this.context = builder.context;
        this.modifier = builder.modifier;
        this.action = builder.action;
        this.held = builder.held;
        this.screenBindings = builder.screenBindings;
        // When withFabricKeyCode was never called, this falls back to the main key code; for
        // example, builder(..., 30) with no override gives fabricKeyCode 30.
        this.fabricKeyCode = builder.fabricKeyCode == null ? builder.keyCode : builder.fabricKeyCode;
    }

    public static Builder builder(String description, Context context, int keyCode){
        return new Builder(description, context, keyCode);
    }

    /**
     * Mappings built this way store -1 as their key code.
     */
    public static Builder builder(String description, Context context){
        return new Builder(description, context, -1);
    }

    public Supplier<Boolean> getModifierPressed() {
        return modifierPressed;
    }

    public void setModifierPressed(Supplier<Boolean> modifierPressed) {
        this.modifierPressed = modifierPressed;
    }

    /**
     * Check if this mapping matches the given keyCode.
     */
    public boolean matches(int keyCode) {
        // Uses the attached binding's current value rather than the keyCode field, so the check
        // follows whatever the binding now holds. A value of 0 never matches, and a wrapper with
        // no binding attached yet returns false.
        KeyBinding kb = getKeyBinding();
        return kb != null && kb.func_151463_i() != 0 && kb.func_151463_i() == keyCode;
    }

    /**
     * Holds the description, context and key code given at creation; every other setting is
     * optional, with modifier NONE and held false by default.
     */
    public static class Builder {
        private final int keyCode;

        private final String description;
        private final Context context;
        private Modifier modifier = Modifier.NONE;
        private Runnable action;
        private Integer fabricKeyCode;
        private boolean held;
        /**
         * The wrapper receives this same map instance, not a copy, so it sees whatever the builder
         * held at construction.
         */
        private final Map<Class<? extends GuiScreen>, ScreenAction> screenBindings = new HashMap<>();

        private Builder(String description, Context context, int keyCode){
            this.description = description;
            this.keyCode = keyCode;
            this.context = context;
        }

        public Builder withFabricKeyCode(int keyCode) {
            this.fabricKeyCode = keyCode;
            return this;
        }

        public Builder withModifier(Modifier modifier) {
            this.modifier = modifier;
            return this;
        }

        public Builder held() {
            this.held = true;
            return this;
        }

        public Builder withAction(Runnable action) {
            this.action = action;
            return this;
        }

        public Builder addScreenAction(Class<? extends GuiScreen> screen, Runnable action) {
            // Keyed by screen class, so adding a second action for the same class replaces the
            // first one.
            screenBindings.put(screen, new ScreenAction(screen, action));
            return this;
        }

        /**
         * Same as the two-argument form, except the action runs only while the conditional
         * supplier returns true.
         */
        public Builder addScreenAction(Class<? extends GuiScreen> screen, Supplier<Boolean> conditional, Runnable action) {
            screenBindings.put(screen, new ScreenAction(screen, conditional, action));
            return this;
        }

        /**
         * Held mappings skip all checks. Otherwise GUI and UNIVERSAL need at least one screen
         * action, and IN_GAME and UNIVERSAL need a main action; a failed check throws
         * IllegalStateException naming the description. For example, a UNIVERSAL mapping with an
         * action but no screen actions throws at the first check.
         */
        public KeyRegistrationWrapper register() {
            if (held) {
                return KeybindingHandler.getInstance().register(new KeyRegistrationWrapper(this));
            }
            if (Context.UNIVERSAL == context || Context.GUI == context) {
                if (screenBindings.isEmpty()) {
                    throw new IllegalStateException("No screen bindings registered for keybinding " + description);
                }
            }
            if (Context.UNIVERSAL == context || Context.IN_GAME == context) {
                if (action == null) {
                    throw new IllegalStateException("No action registered for keybinding " + description);
                }
            }
            return KeybindingHandler.getInstance().register(new KeyRegistrationWrapper(this));
        }
    }

    @Nullable
    public KeyBinding getKeyBinding(){
        return this.keyBinding;
    }

    public void setKeyBinding(KeyBinding keyBinding){
        this.keyBinding = keyBinding;
    }

    public boolean isHeld() {
        return this.held;
    }

    /**
     * A positive code is read as a keyboard key. A negative code is read as a mouse button, offset
     * by 100, so -100 is button 0 and -99 is button 1. A code of 0, or no binding at all, reports
     * not down.
     */
    public boolean isHeldDown() {
        if (this.keyBinding == null) {
            return false;
        }
        int code = this.keyBinding.func_151463_i();
        if (code > 0) {
            return Keyboard.isKeyDown(code);
        } else if (code < 0) {
            return Mouse.isButtonDown(code + 100);
        }
        return false;
    }

    public Map<Class<? extends GuiScreen>, ScreenAction> getScreenBindings() {
        return screenBindings;
    }

    public int keyCode() {
        return keyCode;
    }

    public String description() {
        return description;
    }

    /**
     * Only GUI mappings go under the fullscreen category; IN_GAME and UNIVERSAL share the general
     * hotkey category.
     */
    public String category() {
        return context == Context.GUI ? Constants.getString("jm.common.hotkeys_keybinding_fullscreen_category") : Constants.getString("jm.common.hotkeys_keybinding_category");
    }

    public Context context() {
        return context;
    }

    /**
     * Always holds a value, because the constructor filled it from keyCode when no override was
     * given.
     */
    public int fabricKeyCode() {
        return fabricKeyCode;
    }

    public Modifier modifier() {
        return modifier;
    }

    public Runnable action() {
        return action;
    }

    /**
     * Two wrappers are equal when key code, description, context and modifier all match; the
     * action, fabric key code, held flag and screen actions are not compared.
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null || obj.getClass() != this.getClass()) return false;
        KeyRegistrationWrapper that = (KeyRegistrationWrapper) obj;
        return this.keyCode == that.keyCode &&
                Objects.equals(this.description, that.description) &&
                Objects.equals(this.context, that.context) &&
                Objects.equals(this.modifier, that.modifier);
    }

    public int hashCode() {
        return Objects.hash(keyCode, description, context, modifier, action);
    }

    public String toString() {
        return "KeyRegistrationWrapper[" +
                "keyCode=" + keyCode + ", " +
                "description=" + description + ", " +
                "category=" + category() + ", " +
                "context=" + context + ", " +
                "modifier=" + modifier + ", " +
                "action=" + action + ']';
    }

    /**
     * Pairs a screen class with an action that runs only when its conditional supplier returns
     * true.
     */
    public final static class ScreenAction {
        private final Class<? extends GuiScreen> screen;
        private final Supplier<Boolean> conditional;
        private final Runnable action;

        public ScreenAction(Class<? extends GuiScreen> screen, Supplier<Boolean> conditional, Runnable action) {
            this.screen = screen;
            this.conditional = conditional;
            this.action = action;
        }

        public ScreenAction(Class<? extends GuiScreen> screen, Runnable action) {
            // With no condition given, the supplier always returns true, so the action runs on
            // every call to run().
            this(screen, () -> true, action);
        }

        public Class<? extends GuiScreen> screen() {
            return screen;
        }

        public Supplier<Boolean> conditional() {
            return conditional;
        }

        public Runnable action() {
            return action;
        }

        /**
         * Returns whether the action actually ran, so a caller can tell a skipped screen action
         * from one that fired.
         */
        public boolean run() {
            if (conditional.get()) {
                action.run();
                return true;
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ScreenAction other = (ScreenAction) o;
            return Objects.equals(screen, other.screen) &&
                    Objects.equals(conditional, other.conditional) &&
                    Objects.equals(action, other.action);
        }

        @Override
        public int hashCode() {
            return Objects.hash(screen, conditional, action);
        }

        @Override
        public String toString() {
            return "ScreenAction[" +
                    "screen=" + screen + ", " +
                    "conditional=" + conditional + ", " +
                    "action=" + action + ']';
        }
    }

    /**
     * Chooses which checks register() applies and which category the mapping is shown under.
     */
    public enum Context {
        IN_GAME,
        GUI,
        UNIVERSAL
    }

    /**
     * Stored on the mapping and part of its equality; NONE is the builder default.
     */
    public enum Modifier {
        NONE,
        SHIFT,
        CTRL,
        ALT
    }
}
