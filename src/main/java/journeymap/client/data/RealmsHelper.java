/*
 * Reports no Realms connection: each static query returns a fixed value (false, null or -1L), and
 * the private constructor prevents instances.
 */
package journeymap.client.data;

public final class RealmsHelper {
    private RealmsHelper() {
    }

    public static boolean isOnRealmsServer() {
        return false;
    }

    public static String getCurrentRealmsServerName() {
        return null;
    }

    public static long getCurrentRealmsServerId() {
        return -1L;
    }

    public static String getRealmsServerXaeroId() {
        return null;
    }
}
