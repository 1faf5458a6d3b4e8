package journeymap.common;

import net.minecraft.entity.player.EntityPlayer;

public final class CommonConstants {
    private CommonConstants() {
    }

    /**
     * A developer override for admin checks; no player has it in a normal game.
     */
    public static boolean debugOverride(EntityPlayer player) {
        // Always false here, so admin checks never pass by this route.
        return false;
    }
}
