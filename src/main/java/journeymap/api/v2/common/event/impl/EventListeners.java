package journeymap.api.v2.common.event.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import journeymap.api.services.EventBus;

/**
 * The listeners of one event type. Creating it registers it with the {@link EventBus}, so every
 * event of that type posted there reaches the listeners subscribed here, in subscription order.
 */
public class EventListeners<T extends CommonEvent> {
    /**
     * Copy-on-write, so a listener may subscribe or unsubscribe during delivery; the running loop
     * keeps the snapshot it started with.
     */
    private final List<Subscription<T>> subscriptions = new CopyOnWriteArrayList<>();

    public EventListeners(Class<T> eventType) {
        EventBus.register(eventType, this);
    }

    /**
     * Subscribes a listener that stays until the game ends.
     */
    public void subscribe(String modId, Consumer<T> listener) {
        subscribe(null, modId, listener);
    }

    /**
     * Subscribes a listener that {@link #unsubscribe(Object, String)} removes again with the same
     * owner and mod id.
     */
    public void subscribe(Object owner, String modId, Consumer<T> listener) {
        subscriptions.add(new Subscription<>(owner, modId, listener));
    }

    /**
     * Removes every listener subscribed with this owner (the same object) and mod id.
     */
    public void unsubscribe(Object owner, String modId) {
        // The owner is compared by identity, so an equal but distinct owner object removes
        // nothing.
        subscriptions.removeIf(s -> s.owner == owner && s.modId.equals(modId));
    }

    /**
     * Hands the event to every listener, also after one has cancelled it. A listener's exception
     * is not caught: it stops the delivery and reaches the poster.
     */
    public void deliver(T event) {
        // Cancellation is not checked here; listeners that care read isCancelled themselves.
        for (Subscription<T> subscription : subscriptions) {
            subscription.listener.accept(event);
        }
    }

    private record Subscription<T>(Object owner, String modId, Consumer<T> listener) {
    }
}
