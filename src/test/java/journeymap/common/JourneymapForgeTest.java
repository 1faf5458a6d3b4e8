/*
 * Starts a full host and checks that the client command jmc and the server command createwaypoint
 * are registered. An op then runs createwaypoint without arguments, and the test expects the usage
 * line in the collected chat output.
 */
package journeymap.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;

import net.minecraftforge.client.ClientCommandHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JourneymapForgeTest {
    @Test
    void startReachesClientAndServer(@TempDir File gameDir) throws Exception {
        Host host = new Host(gameDir);
        host.start("Player");

        assertTrue(ClientCommandHandler.instance.func_71555_a().containsKey("jmc"));
        assertTrue(host.server().func_71187_D().func_71555_a().containsKey("createwaypoint"));

        // Player is made op before running the command, so its usage reply is what the output is
        // checked for.
        host.input("op Player");
        host.input("chat /createwaypoint");
        assertTrue(Host.OUTPUT.contains("[chat] Usage: /createwaypoint <name> <x> <y> <z> [dimension]"));
    }
}
