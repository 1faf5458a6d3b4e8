package journeymap.client.command;

import com.google.common.base.Joiner;

import java.util.Arrays;

import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.client.Constants;
import journeymap.client.InternalStateHandler;
import journeymap.client.JourneymapClient;
import journeymap.client.ui.waypointmanager.notification.PendingWaypointsScreen;
import journeymap.client.waypoint.ClientWaypointImpl;
import journeymap.client.waypoint.WaypointParser;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;

/**
 * Command based waypoint sharing via chat links.
 */
public class CmdShareWaypoint implements JMCommand {

    /** The command prefix used to trigger waypoint import. */
    public static final String COMMAND = "/jmc wpshare ";
    /** First-argument token identifying system-originated share links. */
    public static final String SYSTEM_SENDER_TOKEN = "__system__";

    /**
     * Returns the {@code /jmc} subcommand name handled by this command.
     *
     * @return {@code "wpshare"}
     */
    @Override
    public String getName() {
        return "wpshare";
    }

    /**
     * Handles the {@code /jmc wpshare} subcommand.
     *
     * <p>Parses the {@code args[0]} as the sender name token (or {@value #SYSTEM_SENDER_TOKEN} for
     * system links), and the remaining {@code args} as a serialised waypoint parameter string.
     * The sent waypoint is wrapped in a {@link ClientWaypointImpl} and queued for
     * presentation via {@link PendingWaypointsScreen}, provided waypoints are allowed and
     * not restricted to global waypoints only.</p>
     *
     * @param sender the command sender
     * @param args   raw arguments; {@code args[0]} is the sender token, {@code args[1..n]} are waypoint fields
     * @return always {@code 0}
     */
    @Override
    public int execute(ICommandSender sender, String[] args) throws CommandException {
        // A sender token plus at least one waypoint field is needed; anything shorter is silently
        // ignored.
        if (args.length < 2) {
            return 0;
        }

        // Only accept when waypoints are allowed and not limited to global waypoints
        InternalStateHandler stateHandler = JourneymapClient.getInstance().getStateHandler();
        // Shares are dropped without feedback when waypoints are disabled or only global waypoints
        // are allowed.
        if (!stateHandler.isWaypointsAllowed() || stateHandler.isGlobalWaypointsOnly()) {
            return 0;
        }

        String senderToken = args[0];
        // Rejoins the remaining arguments with single spaces, undoing the split made by command
        // parsing.
        String wpParams = Joiner.on(" ").skipNulls().join(Arrays.copyOfRange(args, 1, args.length));
        // An unparseable string yields null and the share is ignored.
        Waypoint parsed = WaypointParser.parse(wpParams);
        if (parsed == null) {
            return 0;
        }

        ClientWaypointImpl holder = new ClientWaypointImpl(parsed);
        // The reserved token is replaced with a localised system name; any other token is shown as
        // given.
        String displaySender = SYSTEM_SENDER_TOKEN.equals(senderToken)
                ? Constants.getString("jm.common.share.chat.system")
                : senderToken;

        // Schedule via the Minecraft scheduler so the screen opens on the client thread.
        Minecraft.func_71410_x().func_152344_a(() -> PendingWaypointsScreen.openWithTransient(holder, displaySender));
        // Always returns 0, whether the share was queued or dropped.
        return 0;
    }

    /**
     * Returns {@code null}; no usage string is provided for this subcommand.
     *
     * @param sender the command sender
     * @return {@code null}
     */
    @Override
    public String getUsage(ICommandSender sender) {
        return null;
    }

}
