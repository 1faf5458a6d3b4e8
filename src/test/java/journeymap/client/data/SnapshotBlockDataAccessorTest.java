package journeymap.client.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ChunkProviderClient;
import net.minecraft.init.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The waypoint editor's "Sync Y": typing X and Z puts the Y box one above the top block there.
 */
class SnapshotBlockDataAccessorTest {
    @TempDir
    static File gameDir;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(gameDir);
        host.start("Player");
    }

    /** Types X and Z into the open editor (boxes at y 112) and returns the Y box's line of the screen. */
    private static String yAfterTyping(String x, String z) {
        // 95 and 170 are the x positions of the X and Z boxes. Both are clicked at y 115, inside
        // boxes whose top is at 112.
        for (String[] box : new String[][]{{"95", x}, {"170", z}}) {
            host.input("click " + box[0] + " 115");
            // Four backspaces are taken to empty a box. A value longer than four characters would
            // leave digits in front of the typed text.
            for (int i = 0; i < 4; i++) {
                host.input("key BACK");
            }
            host.input("type " + box[1]);
        }
        host.input("screen");
        // OUTPUT is never cleared here, so the last matching line belongs to this print.
        return Host.OUTPUT.stream().filter(l -> l.contains("field yLocTextBox")).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void editorYFollowsTheTopBlockOfLoadedChunksAndFallsBackElsewhere() {
        ChunkProviderClient chunks = (ChunkProviderClient) Minecraft.func_71410_x().field_71441_e.func_72863_F();
        chunks.func_73158_c(0, 0).func_150807_a(5, 70, 7, Blocks.field_150362_t, 0);
        // Chunk -1,-1 local 15,15 is world block -1,-1, since 16 × -1 + 15 = -1.
        chunks.func_73158_c(-1, -1).func_150807_a(15, 40, 15, Blocks.field_150362_t, 0);
        // B opens the editor that yAfterTyping fills.
        host.input("key B");

        // Y is one above the set block: 70 + 1 = 71, and 40 + 1 = 41 for the second.
        assertTrue(yAfterTyping("5", "7").contains("\"71\""));
        assertTrue(yAfterTyping("-1", "-1").contains("\"41\""));
        // x 500 lies in chunk 31, where this test set no block, so Y takes the player's
        // whole-block height.
        assertTrue(yAfterTyping("500", "7").contains("\"" + (int) Minecraft.func_71410_x().field_71439_g.field_70163_u + "\""));
    }
}
