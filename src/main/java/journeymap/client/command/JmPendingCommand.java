/*
 * Handles the "pending" subcommand, which ignores its arguments and always returns 0. It does not
 * build PendingWaypointsScreen at once but queues a named main-thread task that creates and
 * displays it.
 */
package journeymap.client.command;

import journeymap.client.JourneymapClient;
import journeymap.client.task.main.IMainThreadTask;
import journeymap.client.ui.waypointmanager.notification.PendingWaypointsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;

/**
 * Opens the pending waypoints screen.
 */
public class JmPendingCommand implements JMCommand {
    @Override
    public String getName() {
        return "pending";
    }

    @Override
    public int execute(ICommandSender sender, String[] arg) throws CommandException {
        // The screen is built inside the queued task, so its construction runs on JourneyMap's
        // main-thread queue and not in the command call.
        JourneymapClient.getInstance().queueMainThreadTask(new IMainThreadTask() {
            public IMainThreadTask perform(Minecraft mc, JourneymapClient jm) {
                new PendingWaypointsScreen().display();
                return null;
            }

            public String getName() {
                return "Open Pending Waypoints";
            }
        });
        return 0;
    }

    @Override
    public String getUsage(ICommandSender sender) {
        return "pending";
    }

}
