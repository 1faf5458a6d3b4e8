// Stand-in for Minecraft 1.7.10: a command called the wrong way; the sender sees the usage.
package net.minecraft.command;

public class WrongUsageException extends CommandException {
    public WrongUsageException(String message, Object... errorObjects) {
        super(message, errorObjects);
    }
}
