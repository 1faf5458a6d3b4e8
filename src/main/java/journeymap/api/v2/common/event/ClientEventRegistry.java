/*
 * Holds one static listener list per client event type, each built from that event's class. One
 * list carries mapping start and stop per dimension, the other the chance to register info slots.
 */
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.client.event.RegistryEvent;
import journeymap.api.v2.common.event.impl.EventListeners;

/**
 * Subscriptions to the events fired on the client.
 */
public final class ClientEventRegistry {
    public static final EventListeners<MappingEvent> MAPPING_EVENT = new EventListeners<>(MappingEvent.class);
    public static final EventListeners<RegistryEvent.InfoSlotRegistryEvent> INFO_SLOT_REGISTRY_EVENT = new EventListeners<>(RegistryEvent.InfoSlotRegistryEvent.class);

    private ClientEventRegistry() {
    }
}
