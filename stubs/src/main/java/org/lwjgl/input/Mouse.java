// Stand-in for LWJGL 2: the mouse device. No native device: the host feeds mouse events in (window pixels, y up from
// the bottom, as LWJGL reports them), and the state and the event queue are read as from the real one.
package org.lwjgl.input;

import java.util.ArrayDeque;
import java.util.Queue;

public class Mouse {
    private static final boolean[] BUTTON_DOWN = new boolean[16];
    private static final Queue<Event> EVENTS = new ArrayDeque<>();
    private static Event current;
    private static int x;
    private static int y;
    private record Event(int button, boolean state, int x, int y, int dx, int dy, int dWheel) {
    }

    /**
     * Queues a mouse event (the host's input): button -1 for a move or a wheel turn. The pointer moves to x, y and
     * the button's state is updated.
     */
    public static synchronized void addEvent(int button, boolean state, int newX, int newY, int wheel) {
        if (button >= 0) {
            BUTTON_DOWN[button] = state;
        }
        EVENTS.add(new Event(button, state, newX, newY, newX - x, newY - y, wheel));
        x = newX;
        y = newY;
    }

    public static synchronized boolean next() {
        // An empty queue clears the event, so the getters fall back to -1, 0 or the pointer; LWJGL
        // keeps the last event.
        current = EVENTS.poll();
        return current != null;
    }

    public static synchronized int getEventButton() {
        return current != null ? current.button : -1;
    }

    public static synchronized boolean getEventButtonState() {
        return current != null && current.state;
    }

    public static synchronized int getEventX() {
        return current != null ? current.x : x;
    }

    public static synchronized int getEventY() {
        return current != null ? current.y : y;
    }

    public static synchronized int getEventDX() {
        return current != null ? current.dx : 0;
    }

    public static synchronized int getEventDY() {
        return current != null ? current.dy : 0;
    }

    public static synchronized int getEventDWheel() {
        return current != null ? current.dWheel : 0;
    }

    public static synchronized int getX() {
        return x;
    }

    public static synchronized int getY() {
        return y;
    }

    public static synchronized boolean isButtonDown(int button) {
        return button >= 0 && button < BUTTON_DOWN.length && BUTTON_DOWN[button];
    }
}
