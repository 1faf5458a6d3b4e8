package journeymap.api.v2.client.event;

import java.util.function.Supplier;

import journeymap.api.v2.common.event.impl.CommonEvent;

import net.minecraft.util.IChatComponent;

/**
 * Fired on the client when plugins may register things with the map.
 */
public abstract class RegistryEvent extends CommonEvent {
    protected RegistryEvent() {
        super(false);
    }

    /**
     * Lets plugins register info slots: lines of text the map can show, refreshed from a callback.
     */
    public static class InfoSlotRegistryEvent extends RegistryEvent {
        /**
         * Supplied by whoever fires the event; plugins register only through this event.
         */
        private final InfoSlotRegistrar registrar;

        public InfoSlotRegistryEvent(InfoSlotRegistrar registrar) {
            this.registrar = registrar;
        }

        /**
         * Registers an info slot under the label, whose text the callback supplies at most once
         * per refresh delay.
         */
        public void register(String modId, IChatComponent label, long refreshDelayMillis, Supplier<IChatComponent> labelCallback) {
            // The arguments are handed to the registrar unchanged and are not checked here.
            registrar.register(modId, label, refreshDelayMillis, labelCallback);
        }

        /**
         * Implemented by the code that fires the event, not by plugins.
         */
        public interface InfoSlotRegistrar {
            void register(String modId, IChatComponent label, long refreshDelayMillis, Supplier<IChatComponent> labelCallback);
        }
    }
}
