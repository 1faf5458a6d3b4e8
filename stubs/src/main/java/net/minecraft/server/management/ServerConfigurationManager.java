// Stand-in for Minecraft 1.7.10: the online players and the ops.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

public class ServerConfigurationManager {
    public final List<EntityPlayerMP> field_72404_b = new ArrayList<>();
    private final UserListOps ops = new UserListOps();

    public boolean func_152596_g(GameProfile profile) {
        // Op list only; Minecraft also counts commands-allowed hosts.
        return ops.contains(profile);
    }

    public String[] func_152606_n() {
        return ops.names();
    }

    public UserListOps func_152603_m() {
        return ops;
    }

    public EntityPlayerMP func_152612_a(String name) {
        for (EntityPlayerMP player : field_72404_b) {
            if (player.func_70005_c_().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
