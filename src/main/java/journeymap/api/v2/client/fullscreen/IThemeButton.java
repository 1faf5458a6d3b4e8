package journeymap.api.v2.client.fullscreen;

/**
 * A button that a plugin added to the fullscreen map.
 */
public interface IThemeButton {
    /**
     * What a button does when it is pressed; it receives the pressed button.
     */
    @FunctionalInterface
    interface Action {
        /**
         * Receiving the pressed button lets one action serve several buttons.
         */
        void doAction(IThemeButton button);
    }
}
