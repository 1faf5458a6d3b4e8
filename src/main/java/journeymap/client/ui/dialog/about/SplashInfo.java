package journeymap.client.ui.dialog.about;

import java.util.ArrayList;
import java.util.List;

import journeymap.client.ui.UIManager;
import journeymap.client.ui.dialog.FullscreenActions;
import journeymap.common.Journeymap;

import net.minecraft.client.gui.GuiScreen;

/**
 * The "what's new" lines of the about screen, read from the "splash" message model (JSON): each
 * line has a label (a language key) and an optional action run when it is clicked.
 */
public class SplashInfo {
    /**
     * Public fields and no-argument constructors let the JSON reader fill these by name.
     */
    public List<Line> lines = new ArrayList<>();

    public SplashInfo() {
    }

    public static class Line {
        public String label;
        /**
         * What a click does: "website:PATH" opens that page of the mod's website, "download"
         * the download page, "discord" the Discord invite, "options" the options screen. None
         * does nothing.
         */
        public String action;

        public Line() {
        }

        public void invokeAction(GuiScreen returnDisplay) {
            if (action == null || action.isEmpty()) {
                return;
            }
            // Only "website:" is matched as a prefix; "website:" with nothing after it opens the
            // front page. The other actions must match exactly, case included.
            if (action.startsWith("website:")) {
                FullscreenActions.launchWebsite(action.substring("website:".length()));
            } else if (action.equals("download")) {
                FullscreenActions.launchDownloadWebsite();
            } else if (action.equals("discord")) {
                FullscreenActions.discord();
            } else if (action.equals("options")) {
                UIManager.INSTANCE.openOptionsManager(returnDisplay);
            } else {
                // An unknown action is only logged; the click does nothing else.
                Journeymap.getLogger().warn("Unknown splash action: {}", action);
            }
        }
    }
}
