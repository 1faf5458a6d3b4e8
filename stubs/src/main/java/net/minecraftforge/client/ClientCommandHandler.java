// Stand-in for Minecraft Forge 1.7.10: the commands that run on the client, before chat goes to the server.
package net.minecraftforge.client;

import net.minecraft.command.CommandHandler;

public class ClientCommandHandler extends CommandHandler {
    public static final ClientCommandHandler instance = new ClientCommandHandler();
}
