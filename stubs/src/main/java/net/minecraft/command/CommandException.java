// Stand-in for Minecraft 1.7.10: a command's failure, shown to the sender.
package net.minecraft.command;

public class CommandException extends RuntimeException {
    public CommandException(String message, Object... errorObjects) {
        // errorObjects are dropped; Minecraft keeps them.
        super(message);
    }
}
