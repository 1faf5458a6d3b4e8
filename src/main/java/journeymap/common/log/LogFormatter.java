package journeymap.common.log;

/**
 * Formats throwables for log lines.
 */
public final class LogFormatter {
    private LogFormatter() {
    }

    /**
     * One line: the throwable's class and message, followed by each cause in the same form, e.g.
     * "IllegalStateException: bad state / caused by IOException: closed".
     */
    public static String toString(Throwable t) {
        StringBuilder sb = new StringBuilder();
        Throwable current = t;
        while (current != null) {
            // The separator goes only before causes, not before the first throwable.
            if (current != t) {
                sb.append(" / caused by ");
            }
            sb.append(current.getClass().getSimpleName());
            if (current.getMessage() != null) {
                sb.append(": ").append(current.getMessage());
            }
            // A throwable that is its own cause would loop forever.
            current = current.getCause() == current ? null : current.getCause();
        }
        return sb.toString();
    }

    /**
     * {@link #toString(Throwable)} followed by where the throwable was thrown: the first few stack
     * frames, e.g. "NullPointerException at a.B.c(B.java:12) < a.B.d(B.java:30)".
     */
    public static String toPartialString(Throwable t) {
        StringBuilder sb = new StringBuilder(toString(t));
        // Only the outer throwable's frames are shown, not those of its causes.
        StackTraceElement[] trace = t.getStackTrace();
        // At most 3 frames are added; an empty trace adds none.
        for (int i = 0; i < Math.min(3, trace.length); i++) {
            sb.append(i == 0 ? " at " : " < ").append(trace[i]);
        }
        return sb.toString();
    }
}
