// Stand-in for Minecraft 1.7.10: a command needed a player and the sender is none.
package net.minecraft.command;

public class PlayerNotFoundException extends CommandException {
    public PlayerNotFoundException(String message, Object... errorObjects) {
        super(message, errorObjects);
    }
}
