package journeymap.client.ui.dialog;

import java.awt.Desktop;
import java.net.URI;

import journeymap.client.log.ChatLog;
import journeymap.common.Journeymap;

/**
 * Actions offered from the fullscreen map's menus and the about screen: opening the mod's web
 * pages in the system browser.
 */
public class FullscreenActions {
    public static final String WEBSITE_URL = "http://mapmod.example/";
    /**
     * WEBSITE_URL ends in "/", so paths are appended without a leading slash. launchWebsite("x")
     * opens WEBSITE_URL + "x".
     */
    public static final String DOWNLOAD_URL = WEBSITE_URL + "download";
    public static final String DISCORD_URL = WEBSITE_URL + "discord";

    /**
     * Opens the mod's Discord invite.
     */
    public static void discord() {
        launchUrl(DISCORD_URL);
    }

    /**
     * Opens the page at the path on the mod's website; an empty path is the front page.
     */
    public static void launchWebsite(String path) {
        launchUrl(WEBSITE_URL + path);
    }

    public static void launchDownloadWebsite() {
        launchUrl(DOWNLOAD_URL);
    }

    /**
     * Opens the address in the system browser; where there is none (a headless machine) the
     * player is told the address instead.
     */
    private static void launchUrl(String url) {
        try {
            // Throwing here sends the case of no browser through the same catch, so the player
            // gets the same log line and chat message as when browsing fails.
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                throw new UnsupportedOperationException("no browser");
            }
            Desktop.getDesktop().browse(URI.create(url));
        } catch (Throwable e) {
            Journeymap.getLogger().error("Could not open {}: {}", url, e.toString());
            ChatLog.announceError("Could not open a browser; the address is " + url);
        }
    }
}
