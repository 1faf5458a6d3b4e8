package journeymap.api.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.event.impl.EventListeners;

/**
 * Posts API events to the listeners subscribed through the event registries.
 */
public final class EventBus {
    /**
     * A concurrent map, so registration and posting may come from different threads.
     */
    private static final Map<Class<?>, EventListeners<?>> LISTENERS = new ConcurrentHashMap<>();

    private EventBus() {
    }

    /**
     * Called by each {@link EventListeners} when it is created. A registry class is loaded at the
     * latest when someone subscribes through it, so an event type with no registry yet has no
     * listeners to miss.
     */
    public static <T extends CommonEvent> void register(Class<T> eventType, EventListeners<T> listeners) {
        // put replaces, so a second registry for the same type takes over and the first stops
        // receiving.
        LISTENERS.put(eventType, listeners);
    }

    /**
     * Delivers the event, on the calling thread, to the listeners registered for its class.
     *
     * @return the same event, so the caller can read whether it was cancelled
     */
    @SuppressWarnings("unchecked")
    public static <T extends CommonEvent> T post(T event) {
        // Looked up by exact runtime class. A subclass event does not reach listeners registered
        // for its superclass.
        EventListeners<T> listeners = (EventListeners<T>) LISTENERS.get(event.getClass());
        if (listeners != null) {
            listeners.deliver(event);
        }
        return event;
    }
}
