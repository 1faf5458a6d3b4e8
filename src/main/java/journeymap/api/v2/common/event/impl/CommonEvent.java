package journeymap.api.v2.common.event.impl;

/**
 * Base of the API events. A cancellable event can be cancelled by any listener; the code that
 * posted it reads {@link #isCancelled()} once every listener has run.
 */
public abstract class CommonEvent {
    /**
     * The side an event was fired on.
     */
    public enum Side {
        Client,
        Server
    }

    /**
     * Fixed at construction, so each subclass decides per instance whether listeners may cancel
     * it.
     */
    private final boolean cancellable;
    /**
     * Only ever set and never cleared, so one listener's cancel holds for the listeners after it.
     */
    private boolean cancelled;

    protected CommonEvent(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    /**
     * Ignored when the event is not cancellable, so such an event never reports cancellation.
     */
    public void cancel() {
        if (cancellable) {
            cancelled = true;
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
